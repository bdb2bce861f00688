/*
 * Holds a block of text with the height it needs at a given width and draws it through SystemFont.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class StringItem {

    String text;
    int x;
    int y;
    int width;
    int height;
    Font f;

    protected StringItem(String text, int x, int y, int width, Font f) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.f = f;

        // For example, text that SystemFont splits into 3 lines with a 12-pixel font gives a
        // height of 36.
        this.height = SystemFont.findLines(text, f, width) * f.getHeight();
    }

    protected void paint(Graphics g) {
        // Anchored top-left at (x, y), with the same width used to work out the height.
        SystemFont.drawText(text, g, x, y, width, Graphics.TOP | Graphics.LEFT);

    }
}
