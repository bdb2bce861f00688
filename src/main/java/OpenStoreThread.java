/**
 * Asks the platform to open the store page off the UI thread, and exits the MIDlet when
 * platformRequest reports it must close first; failures are ignored.
 */
class OpenStoreThread extends Thread {

    private final ComicsCreatorCanvas canvas;

    OpenStoreThread(ComicsCreatorCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        try {
            boolean exit = canvas.midlet.platformRequest("http://store.example/publisher/ExamplePublisher");
            if (exit) {
                canvas.midlet.exit();
            }
        } catch (Exception e) {
        }
    }
}
