/*
 * Deletes one frame folder of a stored comic on a background thread and renumbers the frames after
 * it so their numbers stay contiguous. Frame_text.txt, thumbimage.dat and bgImage.jpg in
 * root/comicTitle/FrameN are removed before the folder itself. Then Frame(N+1), Frame(N+2) and so
 * on are each renamed down by one until a number has no folder. noOfStoredComicsFrames is counted
 * from disk when it is zero and lowered when the folder is removed. The next step depends on
 * COMICS_MODE. In mode 6 editTheComicFrame is called on a remaining frame, or the whole comic is
 * deleted once no frames remain. In mode 28 the gallery is flagged for refresh, or the comic is
 * deleted when it is empty.
 */
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

class ComicsCreatorDeleteFrameThread extends Thread {
    
    private final ComicsCreatorCanvas canvas;
    private final String comicTitle;
    private final int frameIndex;
    
    ComicsCreatorDeleteFrameThread(final ComicsCreatorCanvas canvas, final String comicTitle, final int frameIndex) {
        this.canvas = canvas;
        this.comicTitle = comicTitle;
        this.frameIndex = frameIndex;
    }
    
    public void run() {
        FileConnection fcon = null;
        try {
            // A zero count is treated as not yet known, so the comic folder's entries are counted;
            // e.g. four frame folders give 4.
            if (ComicsCreatorCanvas.noOfStoredComicsFrames == 0) {
                fcon = (FileConnection) Connector.open(canvas.root
                        + "/" + this.comicTitle, Connector.READ_WRITE);
                Enumeration enm = fcon.list();
                while (enm.hasMoreElements()) {
                    ++ComicsCreatorCanvas.noOfStoredComicsFrames;
                    enm.nextElement();
                }
                if (fcon != null) {
                    fcon.close();
                    fcon = null;
                }
            }
            String path = canvas.root + "/" + this.comicTitle
                    + "/Frame" + this.frameIndex;
            String fileName = path + "/Frame_text.txt";
            // Each file is deleted on its own because FileConnection deletes a directory only when
            // it is empty.
            fcon = (FileConnection) Connector.open(fileName,
                    Connector.READ_WRITE);
            if (fcon.exists()) {
                fcon.delete();
            }
            if (fcon != null) {
                fcon.close();
                fcon = null;
            }

            path = canvas.root + "/" + this.comicTitle + "/Frame"
                    + this.frameIndex;

            fileName = path + "/thumbimage.dat";
            fcon = (FileConnection) Connector.open(fileName,
                    Connector.READ_WRITE);
            if (fcon.exists()) {
                fcon.delete();
            }
            if (fcon != null) {
                fcon.close();
                fcon = null;
            }

            path = canvas.root + "/" + this.comicTitle + "/Frame"
                    + this.frameIndex;
            fileName = path + "/bgImage.jpg";
            fcon = (FileConnection) Connector.open(fileName,
                    Connector.READ_WRITE);
            if (fcon.exists()) {
                fcon.delete();
            }
            if (fcon != null) {
                fcon.close();
                fcon = null;
            }

            path = canvas.root + "/" + this.comicTitle + "/Frame"
                    + this.frameIndex;
            fileName = path;
            fcon = (FileConnection) Connector.open(fileName,
                    Connector.READ_WRITE);

            // The count goes down only when the folder existed and was removed.
            if (fcon.exists()) {
                fcon.delete();
                --ComicsCreatorCanvas.noOfStoredComicsFrames;
            }
            if (fcon != null) {
                fcon.close();
                fcon = null;
            }
            int i = this.frameIndex;

            // renumber the following frame folders to close the gap
            while (true) {
                // Frame(i) becomes Frame(i-1); e.g. deleting Frame2 when Frame0 to Frame4 exist
                // renames Frame3 to Frame2 and Frame4 to Frame3, then stops at Frame5.
                ++i;
                path = canvas.root + "/" + this.comicTitle + "/Frame" + i;
                

                fileName = path;
                fcon = (FileConnection) Connector.open(fileName,
                        Connector.READ_WRITE);
                if (fcon.exists()) {
                    
                    fcon.rename("Frame" + (i - 1));
                    if (fcon != null) {
                        fcon.close();
                        fcon = null;
                    }
                } else {
                    // The loop ends at the first number with no folder while that connection is
                    // still open; it is closed just below.
                    break;
                }
            }
            if (fcon != null) {
                fcon.close();
                fcon = null;
            }

            if (ComicsCreatorCanvas.COMICS_MODE == 6) {
                // The slide that was edited from the deleted frame is detached; the loop stops at
                // the first match.
                for (int j = 0; j < canvas.nowNoOfSlide; j++) {
                    if (ComicsCreatorCanvas.slides[j] != null
                            && ComicsCreatorCanvas.slides[j].editedComicName != null
                            && ComicsCreatorCanvas.slides[j].editedComicName.equals(comicTitle)
                            && ComicsCreatorCanvas.slides[j].editedComicFrameIndex == this.frameIndex) {
                        ComicsCreatorCanvas.slides[j].editedComicFrameIndex = 0;
                        ComicsCreatorCanvas.slides[j].isEditedSlide = false;
                        break;
                    }
                }
                // Frames remain after the deleted one, so the same index now names the frame that
                // followed it, and that frame is passed to editTheComicFrame.
                if (this.frameIndex < ComicsCreatorCanvas.noOfStoredComicsFrames) {
                    canvas.refreshTheGallery = true;

                    canvas.editTheComicFrame(
                            String.valueOf(canvas.vectComicName
                                    .elementAt(canvas.selectedComicThumb)),
                            this.frameIndex, ComicsCreatorCanvas.slides.length - 1);
                } else if (this.frameIndex == ComicsCreatorCanvas.noOfStoredComicsFrames
                        && ComicsCreatorCanvas.noOfStoredComicsFrames > 0) {
                    // The last frame was deleted, so the scroll index steps back and the new last
                    // frame, frameIndex - 1, is opened instead.
                    canvas.refreshTheGallery = true;
                    ComicsCreatorCanvas.hScrollIndex--;
                    canvas.editTheComicFrame(
                            String.valueOf(canvas.vectComicName
                                    .elementAt(canvas.selectedComicThumb)),
                            this.frameIndex - 1, ComicsCreatorCanvas.slides.length - 1);
                } else {
                    canvas.refreshTheGallery = true;
                    // No frames remain, so the whole comic at the selected row is deleted.
                    canvas.deleteTheComic(canvas.selectedComicThumb);
                    // Waits for the comic delete thread, as below.
                    while (canvas.isDeleting) {
                        Thread.sleep(20);
                    }
                }
            } else if (ComicsCreatorCanvas.COMICS_MODE == 28) {
                if (this.frameIndex < ComicsCreatorCanvas.noOfStoredComicsFrames) {
                    canvas.refreshTheGallery = true;
                } else if (this.frameIndex == ComicsCreatorCanvas.noOfStoredComicsFrames
                        && ComicsCreatorCanvas.noOfStoredComicsFrames > 0) {
                    canvas.refreshTheGallery = true;
                } else if (ComicsCreatorCanvas.noOfStoredComicsFrames == 0) {
                    // Here the comic is found by its title in vectComicName rather than by the
                    // selected row.
                    for (int j = 0; j < canvas.vectComicName.size(); j++) {
                        if (String
                                .valueOf(canvas.vectComicName.elementAt(j))
                                .equals(comicTitle)) {
                            canvas.deleteTheComic(j);
                            while (canvas.isDeleting) {
                                Thread.sleep(20);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure partway through leaves the deletes and renames already done in place; only
            // the open connection is closed.
            if (fcon != null) {
                try {
                    fcon.close();
                } catch (Exception e1) {
                }
                fcon = null;
            }
            e.printStackTrace();
        }
        // In the empty-comic cases this runs after the wait above has seen isDeleting go false.
        canvas.isDeleting = false;

    }
}
