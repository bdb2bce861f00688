/*
 * Drives the comic editor through taps, drags and typed text on a started canvas, then checks
 * slide, character and bubble fields and the pixels drawn. Before each test a new comic is started
 * and the static slides array is read from ComicsCreatorCanvas. Much of what is checked is static
 * (COMICS_MODE, slideIndex, slides), so it carries from one test to the next and the reset in
 * newComic is what keeps tests apart. Left-column buttons are reached by index through
 * Phone.tapEditor, and the selected object's buttons by fixed coordinates in tapObjectButton.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

public class EditorTest {

    // the editor's left column
    static final int CHARACTER = 0, BUBBLE = 1, SAMPLES = 5, ADD_SLIDE = 6, DEL_SLIDE = 7;
    // the selected object's buttons on the right, 96 x 28 at 540, 192 + 30 i
    static final int FLIP_H = 0, FLIP_V = 1, FRONT = 2, DELETE = 3;

    /**
     * The canvas returned by Phone.start, whose instance fields (nowNoOfSlide, selectedType,
     * scroll view, buttons) the tests read.
     */
    ComicsCreatorCanvas canvas;
    /**
     * Taken after Phone.newComic, so it is the array that holds the fresh comic's slides.
     */
    ComicsCreatorCanvas.Slide[] slides;

    @Before
    public void newComic() throws Exception {
        canvas = Phone.start();
        Phone.newComic();
        slides = ComicsCreatorCanvas.slides;
    }

    @Test
    public void slidesAreAddedPagedAndDeleted() throws Exception {
        // nowNoOfSlide counts slides from 1, while slideIndex is the 0-based slot shown: three
        // slides put the index at 2.
        assertEquals(1, canvas.nowNoOfSlide);
        ComicsCreatorCanvas.Slide first = slides[0];
        Phone.tapEditor(ADD_SLIDE);
        Phone.tapEditor(ADD_SLIDE);
        assertEquals(3, canvas.nowNoOfSlide);
        assertEquals(2, ComicsCreatorCanvas.slideIndex);
        ComicsCreatorCanvas.Slide third = slides[2];
        assertNotSame(slides[1], third);
        // Three taps on the left arrow from index 2 end at 0, so a tap at index 0 leaves the index
        // at 0.
        for (int i = 0; i < 3; i++) {
            Phone.tap(canvas.buttonArrow[0]);
        }
        assertEquals(0, ComicsCreatorCanvas.slideIndex);
        Phone.tap(canvas.buttonArrow[1]);
        assertEquals(1, ComicsCreatorCanvas.slideIndex);
        // Deleting at index 1 shifts the later slide down one slot and clears the freed slot, so
        // the first slide keeps slot 0.
        Phone.tapEditor(DEL_SLIDE);
        assertEquals(2, canvas.nowNoOfSlide);
        assertSame(first, slides[0]);
        assertSame(third, slides[1]);
        assertNull(slides[2]);
        // With two slides at index 1, the delete leaves one slide, and the right arrow cannot pass
        // it, so the index ends at 0.
        Phone.tapEditor(DEL_SLIDE);
        Phone.tap(canvas.buttonArrow[1]);
        assertEquals(1, canvas.nowNoOfSlide);
        assertEquals(0, ComicsCreatorCanvas.slideIndex);
        assertSame(first, slides[0]);
    }

    @Test
    public void theEditorKeepsOneToTenSlides() throws Exception {
        ComicsCreatorCanvas.Slide only = slides[0];
        // Deleting the only slide still leaves one slide, but a new object takes slot 0.
        Phone.tapEditor(DEL_SLIDE);
        assertEquals(1, canvas.nowNoOfSlide);
        assertNotSame(only, slides[0]);
        // Twelve adds on top of one slide are more than fit, so the count stops at one below the
        // array length.
        for (int i = 0; i < 12; i++) {
            Phone.tapEditor(ADD_SLIDE);
        }
        // the last slot is the frame viewer's
        assertEquals(slides.length - 1, canvas.nowNoOfSlide);
        assertNull(slides[slides.length - 1]);
        // A new comic goes back to one slide and clears slot 1.
        Phone.newComic();
        assertEquals(1, canvas.nowNoOfSlide);
        assertNull(slides[1]);
    }

    @Test
    public void aCharacterIsPlacedDraggedFlippedResizedBroughtToFrontAndDeleted() throws Exception {
        // Mode 4 is the character browser; its first list is the categories, one item per entry in
        // charCategoryName.
        Phone.tapEditor(CHARACTER);
        assertEquals(4, ComicsCreatorCanvas.COMICS_MODE);
        assertEquals(canvas.charCategoryName.length, canvas.scrollViewCB.lastItemIndex);
        // Each pick goes one level down: category 2, then character 3 (list of 5), then pose 4,
        // which places the character and returns to the editor, mode 2.
        Phone.pick(2);
        assertEquals(1, canvas.showChars);
        assertEquals(4, canvas.scrollViewCB.lastItemIndex);
        Phone.pick(3);
        assertEquals(2, canvas.showChars);
        assertEquals(5, canvas.scrollViewCB.lastItemIndex);
        Phone.pick(4);
        assertEquals(2, ComicsCreatorCanvas.COMICS_MODE);
        ComicsCreatorCanvas.Slide slide = slides[0];
        Character c = slide.buttonComicCharacter[0];
        assertEquals(1, slide.nowNoOfComicCharacters);
        assertEquals("2 3 4", c.charCategoryIndex + " " + c.characterIndex + " " + c.characterFrameIndex);
        // The pose is checked by comparing the centre pixel of its image file with the pixel drawn
        // at the character's centre.
        int pose = Phone.centre(Image.createImage("/res/Characters/char/category2/3/3_4.png"));
        assertEquals(pose, Phone.drawn(c.x + c.width / 2, c.y + c.height / 2));
        // A tap on an empty part of the slide clears the selection to -1.
        Phone.tap(200, 250);
        assertEquals(-1, canvas.selectedType);
        Phone.tap(c);
        byte type = canvas.selectedType;
        // A character's type is neither -1 (nothing) nor 1, which the bubble test shows is the
        // bubble's type.
        assertTrue(type != -1 && type != 1);
        int x = c.x, y = c.y;
        // The drag starts inside the character and moves by (-100, +20): x+45 to x-55 and y+75 to
        // y+95, and the character moves by the same amount.
        Phone.drag(x + 45, y + 75, x - 55, y + 95);
        assertEquals((x - 100) + "," + (y + 20), c.x + "," + c.y);
        tapObjectButton(FLIP_H);
        assertEquals(1, c.characterHoriFlip);
        // Sizes step in tenths: at size 10 the width is 90, and at 11 it is 90 * 11 / 10 = 99.
        Phone.tap(canvas.buttonP);
        assertEquals(11, c.characterSize);
        assertEquals("99x165", c.width + "x" + c.imgButton[0].getHeight());
        Phone.tap(canvas.buttonM);
        assertEquals(10, c.characterSize);
        assertEquals(90, c.imgButton[0].getWidth());
        tapObjectButton(FRONT);
        // FRONT records the selected object's type on the slide; deleting the object puts it back
        // to -1.
        assertEquals(type, slide.bringToFrontType);
        tapObjectButton(DELETE);
        assertNull(slide.buttonComicCharacter[0]);
        assertEquals(0, slide.nowNoOfComicCharacters);
        assertEquals(-1, slide.bringToFrontType);
        // Once deleted, the spot where the character stood draws white.
        assertEquals(0xFFFFFF, Phone.drawn(c.x + c.width / 2, c.y + c.height / 2));
    }

    @Test
    public void aBubbleIsPlacedTypedGrownFlippedDraggedAndDeleted() throws Exception {
        // Mode 5 is the bubble browser; pick(4) places a bubble of row 1, column 1 at size 0,
        // using its thumbnail image, and selects it as type 1.
        Phone.tapEditor(BUBBLE);
        assertEquals(5, ComicsCreatorCanvas.COMICS_MODE);
        assertEquals(6, canvas.scrollViewCB.lastItemIndex);
        Phone.pick(4);
        assertEquals(2, ComicsCreatorCanvas.COMICS_MODE);
        ComicsCreatorCanvas.Slide slide = slides[0];
        Bubble b = slide.buttonComicBubble[0];
        assertEquals("1 1 0", b.bubbleSizeR + " " + b.bubbleSizeC + " " + b.bubbleSize);
        assertSame(canvas.imgSpeechBubbleThumb[1][1], b.imgButton[0]);
        assertEquals(1, canvas.selectedType);
        String text = "Hello there, this is a longer line of comic speech";
        Phone.tap(canvas.buttonText);
        // The text button opens a TextBox; typing sends the text back and shows the canvas again.
        shown(TextBox.class);
        Phone.type(text);
        assertSame(canvas, shown(ComicsCreatorCanvas.class));
        assertEquals(text, b.name);
        assertWrapped(text, b, b.width);
        // Three taps on the plus button take the bubble from size 0 to 3, the large form, whose
        // image and text metrics come from the large tables at [1][1].
        for (int i = 0; i < 3; i++) {
            Phone.tap(canvas.buttonP);
        }
        assertEquals(3, b.bubbleSize);
        Image large = Image.createImage("/res/SpeechBubble/large/1_1.png");
        assertEquals(large.getWidth() + "x" + large.getHeight(), b.imgButton[0].getWidth() + "x" + b.height);
        assertWrapped(text, b, b.width - canvas.comicBubbleLargeWidth[1][1]);
        assertEquals(canvas.comicBubbleLargeHeight[1][1], b.nameClipHeight);
        assertEquals(b.x + canvas.comicBubbleLargeNameX[1][1], b.nameX);
        assertEquals(b.y + canvas.comicBubbleLargeNameY[1][1], b.nameY);
        // A vertical flip moves the text to the flipped Y offset of the large bubble.
        tapObjectButton(FLIP_V);
        assertEquals(1, b.bubbleVertFlip);
        assertEquals(b.y + canvas.comicBubbleLargeNameVertY[1][1], b.nameY);
        int x = b.x, y = b.y, nameX = b.nameX, nameY = b.nameY;
        // This drag moves by (-120, +80): x+100 to x-20 and y+60 to y+140. The text position moves
        // with the bubble.
        Phone.drag(x + 100, y + 60, x - 20, y + 140);
        assertEquals((x - 120) + "," + (y + 80), b.x + "," + b.y);
        assertEquals((nameX - 120) + "," + (nameY + 80), b.nameX + "," + b.nameY);
        // the text is drawn where it went: dark pixels inside the white bubble
        int[] drawn = Phone.drawn();
        int dark = 0;
        for (int i = b.nameX; i < b.x + b.width - 2; i++) {
            for (int j = b.nameY; j < b.nameY + b.nameClipHeight; j++) {
                // The screen buffer is 640 wide and stored row by row; a pixel counts as dark when
                // every channel is below 0x40.
                dark += (drawn[j * 640 + i] & 0xC0C0C0) == 0 ? 1 : 0;
            }
        }
        assertTrue("text pixels " + dark, dark > 20);
        tapObjectButton(DELETE);
        assertNull(slide.buttonComicBubble[0]);
        assertEquals(0, slide.nowNoOfComicBubbles);
    }

    @Test
    public void aSampleComicIsShownFullScreenAndPaged() throws Exception {
        // Mode 7 lists the samples; the tap at (398, 177) is the middle of the second thumbnail
        // (350 + 48, 150 + 27), which opens it full screen in mode 8.
        Phone.tapEditor(SAMPLES);
        assertEquals(7, ComicsCreatorCanvas.COMICS_MODE);
        // the second thumbnail, 96 x 54 at 350, 150
        Phone.tap(398, 177);
        assertEquals(8, ComicsCreatorCanvas.COMICS_MODE);
        assertShows(ComicsCreatorCanvas.imgSamples[1][0]);
        Phone.tap(canvas.buttonArrowTrans[1]);
        assertShows(ComicsCreatorCanvas.imgSamples[1][1]);
        // A second tap on the right arrow at the sample's last page leaves that page shown.
        Phone.tap(canvas.buttonArrowTrans[1]);
        assertShows(ComicsCreatorCanvas.imgSamples[1][1]);
        Phone.tap(canvas.buttonArrowTrans[0]);
        assertShows(ComicsCreatorCanvas.imgSamples[1][0]);
        // Back goes from the full-screen page to the list, then from the list to the editor.
        Phone.tap(ComicsCreatorCanvas.buttonBack);
        assertEquals(7, ComicsCreatorCanvas.COMICS_MODE);
        Phone.tap(ComicsCreatorCanvas.buttonBack);
        assertEquals(2, ComicsCreatorCanvas.COMICS_MODE);
    }

    /**
     * The buttons are 96 x 28 at x 540, one every 30 pixels from y 192, so (588, 206 + 30 i) is
     * the middle of button i.
     */
    static void tapObjectButton(int i) throws Exception {
        Phone.tap(588, 206 + 30 * i);
    }

    /** The screen on show once it is of that kind: the display changes screens in its own time. */
    static Displayable shown(Class kind) throws Exception {
        // Polls every 20 ms, up to 100 times, about two seconds in all. It returns the current
        // screen either way, so only callers that assert on the result fail when the wait runs
        // out.
        for (int i = 0; i < 100 && !kind.isInstance(Phone.midlet.display.getCurrent()); i++) {
            Thread.sleep(20);
        }
        return Phone.midlet.display.getCurrent();
    }

    static void assertWrapped(String text, Bubble b, int width) {
        // The text must wrap to more than one line, each line no wider than the given width.
        // Joining the lines with single spaces must give back the text, so the split drops no
        // words or letters.
        assertTrue(b.splittedString.length > 1);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < b.splittedString.length; i++) {
            assertTrue(b.splittedString[i], b.fontComicBubble.stringWidth(b.splittedString[i]) <= width);
            joined.append(i == 0 ? "" : " ").append(b.splittedString[i]);
        }
        assertEquals(text, joined.toString());
    }

    /** Shows the page: the canvas's picture, read between two of its frames. */
    void assertShows(Image page) {
        // Paints into a 640 x 360 image and compares only the centre pixels of that shot and of
        // the expected page.
        Image shot = Image.createImage(640, 360);
        synchronized (canvas) {
            canvas.paint(shot.getGraphics());
        }
        assertEquals(Phone.centre(page), Phone.centre(shot));
    }
}
