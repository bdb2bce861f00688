/*
 * Deletes a stored comic on a background thread and then brings the canvas's lists into line. The
 * comic is the folder root/comicName, which holds frame folders that in turn hold files.
 * FileConnection deletes a directory only when it is empty, so the files go first, then each frame
 * folder, then the comic folder. The entry at index is removed from vectComicName and, when
 * present, from the thumbnail and button lists, and the buttons after it are shifted up one row.
 * Then the stored-comic count, the scroll height and any slides edited from this comic are
 * updated, isDeleting is cleared and resetMode(3) is called.
 */
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

class ComicsCreatorDeleteComicThread extends Thread {

    private final ComicsCreatorCanvas canvas;
    private final String comicName;
    private final int index;

    ComicsCreatorDeleteComicThread(final ComicsCreatorCanvas canvas,
            final String comicName, final int index) {
        this.canvas = canvas;
        this.comicName = comicName;
        this.index = index;
    }
    
    public void run() {
        // Declared outside the try so the catch can close whatever connection was open when a step
        // failed.
        FileConnection fcon = null;
        try {

            String path = canvas.root + "/" + comicName;
            fcon = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            String folderPath = "";
            String filePath = "";
            if (fcon.exists()) {
                Enumeration folders = fcon.list();
                fcon.close();
                fcon = null;
                while (folders.hasMoreElements()) {
                    // Each listed entry is treated as a frame folder. list() returns directory
                    // names with a trailing slash, which is why filePath below joins folderPath
                    // and the file name with no separator.
                    folderPath = path + "/"
                            + folders.nextElement().toString();
                    fcon = (FileConnection) Connector.open(folderPath,
                            Connector.READ_WRITE);
                    if (fcon.exists()) {
                        Enumeration files = fcon.list();
                        fcon.close();
                        fcon = null;
                        while (files.hasMoreElements()) {
                            filePath = folderPath
                                    + files.nextElement().toString();
                            fcon = (FileConnection) Connector.open(filePath,
                                    Connector.READ_WRITE);
                            if (fcon.exists()) {
                                fcon.delete();
                                fcon.close();
                                fcon = null;
                            }
                        }
                    }
                    // Closes the connection left open when the last listed file did not exist.
                    if (fcon != null) {
                        fcon.close();
                        fcon = null;
                    }
                    fcon = (FileConnection) Connector.open(folderPath,
                            Connector.READ_WRITE);
                    if (fcon.exists()) {
                        fcon.delete();
                        fcon.close();
                        fcon = null;
                    }

                }
            }
            if (fcon != null) {
                fcon.close();
                fcon = null;
            }
            fcon = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            if (fcon.exists()) {
                fcon.delete();
                fcon.close();
                fcon = null;
            }

            // The name is always removed; the thumbnail and button lists are changed only when
            // they were built and are long enough to hold this index.
            canvas.vectComicName.removeElementAt(index);
            if (canvas.vectThumb != null && index < canvas.vectThumb.size()) {
                canvas.vectThumb.removeElementAt(index);
                canvas.vectDeleteButton.removeElementAt(index);
                canvas.vectSendEmailButton.removeElementAt(index);
                Button deleteButton = null;
                Button sendButton = null;
                // move the buttons of the following rows up by one row
                for (int j = index; j < canvas.vectDeleteButton.size(); j++) {
                    deleteButton = (Button) canvas.vectDeleteButton.elementAt(j);
                    // e.g. with listEachHeight 40, a button at y 120 moves to 80.
                    deleteButton.y -= canvas.listEachHeight;
                    sendButton = (Button) canvas.vectSendEmailButton
                            .elementAt(j);

                    sendButton.y -= canvas.listEachHeight;
                }
                deleteButton = null;
                sendButton = null;
            }

            ComicsCreatorCanvas.noOfStoredComics--;
            // Scroll height is the row count times the row height, but never less than the visible
            // height; e.g. 2 comics at 40 pixels each in a 200-pixel view gives 200.
            canvas.totalClipHeight = ComicsCreatorCanvas.noOfStoredComics * canvas.listEachHeight;
            if (canvas.totalClipHeight < canvas.visibleClipHeight) {
                canvas.totalClipHeight = canvas.visibleClipHeight;
            }
            canvas.selectedComicThumb = -1;
            // Slides marked as edits of this comic lose that mark because the folder they came
            // from is gone.
            for (byte s = 0; s < canvas.nowNoOfSlide; s++) {
                if (ComicsCreatorCanvas.slides[s].isEditedSlide
                        && ComicsCreatorCanvas.slides[s].editedComicName.equals(comicName)) {
                    ComicsCreatorCanvas.slides[s].isEditedSlide = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (fcon != null) {
                    fcon.close();
                    fcon = null;
                }
            } catch (Exception e1) {
            }
        }
        // Runs after both success and a caught failure, so the canvas leaves the deleting state
        // and gets resetMode(3) either way.
        canvas.isDeleting = false;
        canvas.resetMode(3);
    }
}
