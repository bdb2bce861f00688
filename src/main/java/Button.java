import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A touch button: a picture for each state, or a filled box with its name. buttonState is 0 while
 * up and 1 while pressed.
 */
class Button {

    int x;
    int y;
    int width;
    int height;
    String name;
    int nameX;
    int nameY;
    byte buttonState = 0;
    Image[] imgButton;
    boolean movable;
    private int colour, pressedColour;
    // the last touch point, which a dragged button follows
    private int touchX, touchY;

    /**
     * Only the image array; the caller fills in pictures and position.
     */
    Button() {
        // Two slots, one per buttonState.
        imgButton = new Image[2];
    }

    /**
     * Pictures from the resources; a missing picture is a fault of the build, so it throws
     * unchecked and static initialisers may call this.
     */
    Button(int x, int y, String upPicturePath, String downPicturePath) {
        this(x, y, loadImage(upPicturePath), loadImage(downPicturePath));
    }

    /**
     * Size is taken from the up picture; a null down picture draws the up one while pressed.
     */
    Button(int x, int y, Image upPicture, Image downPicture) {
        this();
        this.x = x;
        this.y = y;
        imgButton[0] = upPicture;
        imgButton[1] = downPicture;
        // The up picture must not be null, since the size is read from it.
        width = upPicture.getWidth();
        height = upPicture.getHeight();
    }

    /**
     * A filled box that shows name 10 pixels in from its left edge, centred on its height.
     */
    Button(int x, int y, int width, int height, int colour, int pressedColour) {
        this();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.colour = colour;
        this.pressedColour = pressedColour;
        nameX = x + 10;
        // Example: a box 40 high with a font 16 high puts the name at y + 12.
        nameY = y + ((height - SystemFont.font1.getHeight()) >> 1);
    }

    private static Image loadImage(String path) {
        if (path == null) {
            return null;
        }
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            throw new IllegalArgumentException("missing picture " + path);
        }
    }

    /**
     * Moves the button with its name.
     */
    void setXY(int x, int y) {
        // Shift the name by the same amount the box moves, so it stays 10 pixels in. This must run
        // before x and y are overwritten, because the shift is measured from the old corner.
        nameX += x - this.x;
        nameY += y - this.y;
        this.x = x;
        this.y = y;
    }

    void setMovable(boolean movable) {
        this.movable = movable;
    }

    boolean isInside(int pointX, int pointY) {
        // The right and bottom edges are excluded: a button 100 wide at x 10 covers 10 to 109.
        return pointX >= x && pointX < x + width && pointY >= y && pointY < y + height;
    }

    /**
     * A touch inside presses the button; a touch outside leaves its state as it was.
     */
    boolean isPressed(int pointX, int pointY) {
        if (isInside(pointX, pointY)) {
            buttonState = 1;
            touchX = pointX;
            touchY = pointY;
            return true;
        }
        return false;
    }

    /**
     * True when the button was pressed and the release is inside; the button is up afterwards
     * either way.
     */
    boolean isReleased(int pointX, int pointY) {
        // Every button of a screen gets this call on each release, so all of them return to up.
        // Only one that was pressed counts as clicked.
        boolean result = buttonState == 1 && isInside(pointX, pointY);
        buttonState = 0;
        return result;
    }

    /**
     * A pressed movable button follows the finger.
     */
    void isDragged(int pointX, int pointY) {
        if (movable && buttonState == 1) {
            // Move by the distance the finger travelled since the last touch, not to the touch
            // point. This keeps the spot where the button was grabbed under the finger.
            setXY(x + pointX - touchX, y + pointY - touchY);
            touchX = pointX;
            touchY = pointY;
        }
    }

    void paint(Graphics g) {
        if (imgButton[0] != null) {
            // buttonState is the index into imgButton, so it may only be 0 or 1. A pressed button
            // with no down picture draws the up one.
            Image img = imgButton[buttonState];
            if (img == null) {
                img = imgButton[0];
            }
            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(buttonState == 1 ? pressedColour : colour);
            g.fillRect(x, y, width, height);
            g.setColor(0x00000000);
            // The outline is one pixel smaller than the box, so it stays inside the box and inside
            // the per-button clip the canvas sets.
            g.drawRect(x, y, width - 1, height - 1);
            if (name != null) {
                g.drawString(name, nameX, nameY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
