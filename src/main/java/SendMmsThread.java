/**
 * Calls addPart and then sendMMS with buttonMmsTextBox's text on a background thread, raising
 * isSending meanwhile and setting COMICS_MODE to 6 afterwards.
 */
class SendMmsThread extends Thread {

    private final ComicsCreatorCanvas canvas;

    SendMmsThread(ComicsCreatorCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        canvas.isSending = true;
        canvas.addPart();
        canvas.sendMMS(canvas.buttonMmsTextBox.name);
        canvas.isSending = false;
        canvas.COMICS_MODE = 6;
    }
}
