/*
 * Extends Button with drawing state for a bubble: three size bytes and two flip bytes (all
 * starting at 0), an array for split text, a font starting as SystemFont.font0, and a clip height;
 * each constructor only forwards to Button.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

class Bubble extends Button {
    byte bubbleSize = 0;
    byte bubbleSizeR = 0;
    byte bubbleSizeC = 0;
    byte bubbleHoriFlip = 0;
    byte bubbleVertFlip = 0;
    String[] splittedString;
    Font fontComicBubble = SystemFont.font0;
    int nameClipHeight;

    public Bubble() {

    }

    public Bubble(int index, int frameIndex, String upPicturePath, String downPicturePath) {
        super(index, frameIndex, upPicturePath, downPicturePath);
    }

    public Bubble(int index, int frameIndex, Image upPicture, Image downPicture) {
        super(index, frameIndex, upPicture, downPicture);
    }
}
