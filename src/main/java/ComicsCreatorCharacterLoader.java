/*
 * Refills the character scroll view on a background thread, choosing what to show from
 * canvas.showChars. With 0 it lists the first image of each category, with 1 it lists twenty
 * characters of charCategoryIndex, and with 2 it lists five images of the character at
 * hScrollIndex. Image paths are built from these indices under /res/Characters/char, and isLoading
 * is cleared when the work is done.
 */
import javax.microedition.lcdui.Image;

class ComicsCreatorCharacterLoader extends Thread {
    
    private final ComicsCreatorCanvas canvas;
    
    ComicsCreatorCharacterLoader(final ComicsCreatorCanvas canvas) {
        this.canvas = canvas;
    }
    
    public void run() {
        try {
            // The view is emptied first so items from the previous level are not kept; a load
            // failure ends the loop and leaves the items added so far.
            canvas.scrollViewCB.deleteTheAllItem();
            canvas.scrollViewCB.setMarginSpace(15, 15, 0, 0);
            if (canvas.showChars == 2) {
                for (byte j = 0; j < 5; j++) {
                    canvas.scrollViewCB.addItem(Image
                            .createImage("/res/Characters/char/category"
                                    + canvas.charCategoryIndex + "/"
                                    + ComicsCreatorCanvas.hScrollIndex + "/"
                                    + ComicsCreatorCanvas.hScrollIndex + "_"
                                    + j + ".png"));
                }
            } else if (canvas.showChars == 1) {

                for (byte i = 0; i < 20; i++) {
                    canvas.scrollViewCB
                            .addItem(Image
                                    .createImage("/res/Characters/char/category"
                                            + canvas.charCategoryIndex + "/"
                                            + i + "/" + i + "_" + 0 + ".png"));
                }
            } else if (canvas.showChars == 0) {
                int n = canvas.charCategoryName.length;
                for (byte i = 0; i < n; i++) {
                    canvas.scrollViewCB.addItem(Image
                            .createImage("/res/Characters/char/category" + i
                                    + "/0/0_0.png"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("eroror in memoryAllocationForCharacter()");
        }
        canvas.isLoading = false;
    }
}
