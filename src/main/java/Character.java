/*
 * Extends Button with byte fields for a category, an index, a frame index, a size and two flip
 * flags, all starting at 0; the constructors only pass their arguments to Button.
 */
import javax.microedition.lcdui.Image;

class Character extends Button {
    byte charCategoryIndex = 0;
    byte characterIndex = 0;
    byte characterFrameIndex = 0;
    byte characterSize = 0;
    byte characterHoriFlip = 0;
    byte characterVertFlip = 0;

    public Character() {
    }

    public Character(int index, int frameIndex, Image upPicture, Image downPicture) {
        super(index, frameIndex, upPicture, downPicture);
    }

    public Character(int index, int frameIndex, String upPicturePath, String downPicturePath) {
        super(index, frameIndex, upPicturePath, downPicturePath);
    }
}
