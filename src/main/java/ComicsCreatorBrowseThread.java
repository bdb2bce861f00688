import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

class ComicsCreatorBrowseThread extends Thread {

    private final ComicsCreatorCanvas canvas;

    ComicsCreatorBrowseThread(final ComicsCreatorCanvas canvas) {
        this.canvas = canvas;
    }
    
    public void run() {
        try {
            // browseIndex tracks folder depth: it is set to 1 when a root is opened and goes up by
            // one for each subfolder, so 0 means the rows in vectBrowser are root names.
            if ((canvas.browseListCon != null) && (canvas.browseIndex != 0)) {
                // The browser row is picked by selectedComicThumb.
                String itemName = String.valueOf(canvas.vectBrowser
                        .elementAt(canvas.selectedComicThumb));
                if (itemName.indexOf(".") == -1) {
                    // no extension: treat the entry as a folder and list its contents
                    String fullPath = canvas.browseListCon.getURL() + itemName;

                    // The folder is listed before the old connection is let go, so a name that is
                    // no folder leaves the browser where it was.
                    FileConnection folderCon = (FileConnection) Connector.open(fullPath);
                    // When listing fails, the new connection is closed and the error is rethrown
                    // to the generic handler at the end, which prints it.
                    try {
                        canvas.browseEnum = folderCon.list();
                    } catch (IOException ioe) {
                        folderCon.close();
                        throw ioe;
                    }

                    // The old connection is closed so only one FileConnection is held at a time;
                    // a close failure is ignored.
                    if (canvas.browseListCon != null) {
                        try {
                            canvas.browseListCon.close();
                        } catch (Exception e) {
                        }
                        canvas.browseListCon = null;
                    }
                    canvas.browseListCon = folderCon;

                    // Depth rises by one; e.g. it goes from 1 in a root's listing to 2 inside its
                    // first subfolder.
                    canvas.browseIndex++;
                    canvas.listTheEntries(canvas.browseEnum);
                } else {
                    // indexOf finds the listed spellings anywhere in the name. Any other dotted
                    // name falls through, so nothing is opened and only isPreview is cleared.
                    if (itemName.indexOf(".jpeg") != -1
                            || itemName.indexOf(".jpg") != -1
                            || itemName.indexOf(".JPEG") != -1
                            || itemName.indexOf(".JPG") != -1
                            || itemName.indexOf(".png") != -1
                            || itemName.indexOf(".PNG") != -1) {
                        // The folder URL is saved before the connection is replaced, because the
                        // finally block below reopens it.
                        canvas.previousPath = canvas.browseListCon.getURL();
                        String fullPath = canvas.browseListCon
                                .getURL() + itemName;
                        if (canvas.browseListCon != null) {
                            try {
                                canvas.browseListCon.close();
                            } catch (Exception e) {
                            }
                            canvas.browseListCon = null;
                        }
                        canvas.browseListCon = (FileConnection) Connector
                                .open(fullPath);

                        InputStream stream = canvas.browseListCon
                                .openInputStream();
                        // A picture that does not decode still lets go of the file and goes back
                        // to the folder.
                        try {
                            // The thumbnail is requested at half the screen width less 10 by half
                            // the screen height; e.g. a 240x320 screen asks for 110 by 160.
                            ComicsCreatorCanvas.imgPreview = canvas.createThumbnail(
                                    Image.createImage(stream),
                                    (ComicsCreatorCanvas.GAME_WIDTH >> 1) - 10,
                                    ComicsCreatorCanvas.GAME_HEIGHT >> 1);
                            // The path is recorded only after a successful decode, so a failed
                            // decode keeps the earlier preview path.
                            canvas.previewImgPath = fullPath;
                        } finally {
                            stream.close();
                            stream = null;
                            // reopen the folder the image was picked from
                            if (canvas.browseListCon != null) {
                                try {
                                    canvas.browseListCon.close();
                                } catch (Exception e) {
                                }
                                canvas.browseListCon = null;
                            }
                            canvas.browseListCon = (FileConnection) Connector
                                    .open(canvas.previousPath);
                        }
                    }
                }
            } else {
                if (canvas.browseListCon != null) {
                    try {
                        canvas.browseListCon.close();
                    } catch (Exception e) {
                    }
                    canvas.browseListCon = null;
                }
                canvas.browseListCon = (FileConnection) Connector
                        .open("file:///"
                                + canvas.vectBrowser
                                        .elementAt(canvas.selectedComicThumb));
                canvas.browseEnum = canvas.browseListCon.list();
                // Depth restarts at 1 for the new root.
                canvas.browseIndex = 1;
                canvas.listTheEntries(canvas.browseEnum);
            }
        } catch (SecurityException se) {
            ComicsCreatorCanvas.COMICS_MODE = 29;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("error in pressOk()");
        }
        // Cleared after both success and a caught failure.
        canvas.isPreview = false;
    }
}
