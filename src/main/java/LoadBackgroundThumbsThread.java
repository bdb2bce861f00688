/*
 * Fills the canvas's background scroll view with thumbnails of the bundled background pictures,
 * working off the UI thread. isLoadingBg is raised while it works and cleared afterwards, even
 * when loading fails.
 */
import javax.microedition.lcdui.Image;

class LoadBackgroundThumbsThread extends Thread {

    private final ComicsCreatorCanvas canvas;

    LoadBackgroundThumbsThread(ComicsCreatorCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        try {
            canvas.isLoadingBg = true;
            // Loading happens only while the view's last data slot is empty; a view whose last
            // slot is filled is left as it is.
            if (canvas.scrollViewCB.datas[canvas.scrollViewCB.datas.length - 1] == null) {
                canvas.scrollViewCB.deleteTheAllItem();
                canvas.scrollViewCB.setMarginSpace(6, 6, 0, 0);
                int n = 31;
                for (byte i = 0; i < 2; i++) {
                    for (byte j = 0; j < n; j++) {
                        // stop loading both loops once the mode has changed
                        if (canvas.COMICS_MODE != 14) {
                            // 3 is past the outer bound, so this ends both loops, not just the
                            // inner one.
                            i = 3;
                            break;
                        }
                        // Row 1, index 4 loads /res/Bg/1_4.png, which is passed to createThumbnail
                        // with 160 and 140.
                        canvas.scrollViewCB.addItem(canvas.createThumbnail(Image.createImage("/res/Bg/" + i + "_" + j + ".png"), 160, 140));
                    }
                }
            }
        } catch (Throwable e) {
            // an Error such as running out of memory ends the loading too
            e.printStackTrace();
            System.out.println("eroror in memoryAllocationForCharacter");
        }
        canvas.isLoadingBg = false;
    }
}
