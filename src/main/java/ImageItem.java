/*
 * Draws one image at a stored position inside a ScrollView, centring it within the view's
 * cross-axis when both centre flags are set.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ImageItem {

    Image img;
    int x;
    int y;
    int width;
    int height;
    int alignment;
    ScrollView sView;

    /**
     * Width and height are read from img here, so img must not be null.
     */
    protected ImageItem(Image img, int x, int y, int alignment, ScrollView sView) {
        this.img = img;
        this.x = x;
        this.y = y;
        this.alignment = alignment;
        this.sView = sView;

        this.width = img.getWidth();
        this.height = img.getHeight();
    }

    protected void paint(Graphics g) {
        // For example, with a horizontal view 100 high, an image 40 wide and x=10, y=0, the anchor
        // lands at (30, 50), so the image's centre sits halfway across its own slot and halfway
        // down the view; any other alignment uses x and y unchanged.
        if (alignment == (Graphics.HCENTER | Graphics.VCENTER)) {
            // a horizontal view centres along its height, a vertical one along its width
            if (sView.scrollType == ScrollView.HORIZONTAL) {
                g.drawImage(img, x + (width >> 1), y + (sView.height >> 1), alignment);
            } else {
                g.drawImage(img, x + (sView.width >> 1), y + (height >> 1), alignment);
            }
        } else {
            g.drawImage(img, x, y, alignment);
        }

    }
}
