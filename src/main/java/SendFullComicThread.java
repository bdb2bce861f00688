/**
 * Sends from a background thread either every frame of the comic named in sendFullComicName, or
 * one message built by addPart and sendMMS, using buttonEmailTextBox's text, with isSending raised
 * meanwhile. Both branches clear the full-comic request; the full path then calls resetMode(3),
 * the single path sets COMICS_MODE to 6.
 */
class SendFullComicThread extends Thread {

    private final ComicsCreatorCanvas canvas;

    SendFullComicThread(ComicsCreatorCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        canvas.isSending = true;
        if (canvas.sendFullComic) {
            canvas.sendAllFramesInComic(canvas.sendFullComicName, canvas.buttonEmailTextBox.name);
            canvas.sendFullComic = false;
            canvas.sendFullComicName = "";
            canvas.isSending = false;
            canvas.resetMode(3);
        } else {
            canvas.addPart();
            canvas.sendMMS(canvas.buttonEmailTextBox.name);
            canvas.sendFullComic = false;
            canvas.sendFullComicName = "";
            canvas.isSending = false;
            canvas.COMICS_MODE = 6;
        }
    }
}
