/*
 * Prepares the comic-creation screen on a background thread. It asks the canvas to allocate its
 * working memory, places the two arrow buttons near the bottom of the screen, and then loads the
 * sample images, the transition arrows and the text-editing buttons into canvas or static fields.
 * Each of those groups is guarded by a null check, so a later run reuses whatever an earlier run
 * built. The canvas's isLoading flag is cleared at the end, after both success and a caught
 * failure.
 */
import javax.microedition.lcdui.Image;

class ComicsCreatorAssetLoader extends Thread {
    
    private final ComicsCreatorCanvas canvas;

    ComicsCreatorAssetLoader(final ComicsCreatorCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        try {
            canvas.memoryAllocationForCreateComic();
            // The left arrow's right edge ends 20 pixels left of the horizontal centre; e.g. with
            // GAME_WIDTH 240 and a 30-pixel arrow, x = 120 - 30 - 20 = 70, and both arrows sit 80
            // pixels above the bottom.
            canvas.buttonArrow[0].setXY((ComicsCreatorCanvas.GAME_WIDTH >> 1)
                    - canvas.buttonArrow[0].width - 20, ComicsCreatorCanvas.GAME_HEIGHT - 80);
            canvas.buttonArrow[1]
                    .setXY((ComicsCreatorCanvas.GAME_WIDTH >> 1) + 25, ComicsCreatorCanvas.GAME_HEIGHT - 80);
            // imgSamples is static, so when an earlier load already set it the sample images are
            // not decoded again; each thumbnail is built from the first image of its pair.
            if (ComicsCreatorCanvas.imgSamples == null) {
                ComicsCreatorCanvas.imgSamplesThumb = new Image[2];
                ComicsCreatorCanvas.imgSamples = new Image[ComicsCreatorCanvas.imgSamplesThumb.length][];
                ComicsCreatorCanvas.imgSamples[0] = new Image[2];
                ComicsCreatorCanvas.imgSamples[1] = new Image[2];
                // A failed image load is swallowed so the button setup below still runs; entries
                // filled before the failure stay, later ones stay null, and imgSamples is already
                // non-null, so no later run retries.
                try {
                    ComicsCreatorCanvas.imgSamples[0][0] = Image.createImage("/res/sample0_0.png");
                    ComicsCreatorCanvas.imgSamples[0][1] = Image.createImage("/res/sample0_1.png");
                    ComicsCreatorCanvas.imgSamples[1][0] = Image.createImage("/res/sample1_0.png");
                    ComicsCreatorCanvas.imgSamples[1][1] = Image.createImage("/res/sample1_1.png");
                    ComicsCreatorCanvas.imgSamplesThumb[0] = canvas.createThumbnail(
                            ComicsCreatorCanvas.imgSamples[0][0], canvas.thumbWidth,
                            canvas.thumbHeight);
                    ComicsCreatorCanvas.imgSamplesThumb[1] = canvas.createThumbnail(
                            ComicsCreatorCanvas.imgSamples[1][0], canvas.thumbWidth,
                            canvas.thumbHeight);
                } catch (Exception e) {
                }
            }
            if (canvas.buttonArrowTrans == null) {
                canvas.buttonArrowTrans = new Button[2];
                canvas.buttonArrowTrans[0] = new Button(10, 135,
                        "/res/arrowtransleft0.png", null);
                // The right transition arrow is placed 15 pixels in from the right edge using the
                // width of buttonArrow[0].
                canvas.buttonArrowTrans[1] = new Button(ComicsCreatorCanvas.GAME_WIDTH - 15
                        - canvas.buttonArrow[0].width, 135,
                        "/res/arrowtransright0.png", null);
            }
            // The three text-editing buttons are created together, so a non-null buttonText is
            // taken to mean buttonP and buttonM exist too.
            if (canvas.buttonText == null) {
                canvas.buttonText = new Button(0, 0, "/res/buttonText0.png",
                        "/res/buttonText1.png");
                canvas.buttonText.name = "TYPE TEXT";
                canvas.buttonP = new Button(0, 0, "/res/buttonPlus0.png",
                        "/res/buttonPlus1.png");
                canvas.buttonP.name = "INCREASE SIZE";
                canvas.buttonM = new Button(0, 0, "/res/buttonMinus0.png",
                        "/res/buttonMinus1.png");
                canvas.buttonM.name = "DECREASE SIZE";
            }
            ComicsCreatorCanvas.buttonBack.setXY(ComicsCreatorCanvas.GAME_WIDTH - 82, 15);
        } catch (Exception e) {
        }
        canvas.isLoading = false;
    }
}
