/**
 * Runs refreshTheGallery on a background thread, with canvas.isLoading raised while it works.
 */
class RefreshGalleryThread extends Thread {

    private final ComicsCreatorCanvas canvas;

    RefreshGalleryThread(ComicsCreatorCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        canvas.isLoading = true;
        canvas.refreshTheGallery();
        canvas.isLoading = false;
    }
}
