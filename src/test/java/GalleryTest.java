/*
 * Saves comics through the editor, then checks the folders written under c/Comics, the viewer's
 * picture and the gallery list. Each saved slide is a folder FrameN holding Frame_text.txt, which
 * starts with the background colour as an int, and a thumbimage.dat picture. Comics from earlier
 * tests stay in storage, so each test either uses its own names or, as in the gallery test, tops
 * up to a count. Viewer pixels are read from canvas.imgSlideView.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class GalleryTest {

    /**
     * Indexes of the editor's left-column buttons passed to Phone.tapEditor.
     */
    static final int BUBBLE = 1, COLOUR = 3, ADD_SLIDE = 6, DEL_SLIDE = 7, SAVE = 8;
    // colorPallet[0]: white, black, red, green, blue
    static final int RED = 2, GREEN = 3, BLUE = 4;
    // the viewer's buttons
    static final int DELETE = 0, EDIT = 1;

    ComicsCreatorCanvas canvas;

    @Test
    public void savesAComicThatTheViewerShowsAsMade() throws Exception {
        canvas = Phone.start();
        Phone.newComic();
        Phone.tapEditor(COLOUR);
        Phone.pick(RED);
        Phone.tapEditor(BUBBLE);
        Phone.pick(0);
        Phone.tap(canvas.buttonText);
        Phone.type("Hello there");
        Phone.tapEditor(SAVE);
        Phone.type("Mine");
        // A comic of one slide saves as one frame folder with exactly two files.
        assertEquals(Arrays.asList("Frame0"), sorted(new File(comics(), "Mine").list()));
        File frame = new File(comics(), "Mine/Frame0");
        assertEquals(Arrays.asList("Frame_text.txt", "thumbimage.dat"), sorted(frame.list()));
        assertEquals(0xFF0000, colourOf(frame));
        // The thumbnail is stored as a picture 96 pixels wide.
        assertEquals(96, ImageIO.read(new File(frame, "thumbimage.dat")).getWidth());

        Phone.open("Mine");
        // (20, 300) is a point of background that the bubble does not cover, so it shows the
        // frame's colour.
        assertEquals(0xFF0000, pixel(20, 300));
        // The viewer loads the frame into the last slot of slides.
        Bubble bubble = ComicsCreatorCanvas.slides[ComicsCreatorCanvas.slides.length - 1].buttonComicBubble[0];
        assertEquals("Hello there", bubble.name);
        // the bubble: white inside its black outline, with the text in black
        assertEquals(0xFFFFFF, pixel(bubble.x + 2, bubble.y + 2));
        assertTrue("the bubble's text shows", blackInside(bubble) > 0);
    }

    @Test
    public void aFrameOpenedWithEditIsSavedBackIntoItsFrame() throws Exception {
        canvas = Phone.start();
        make("Old", RED);
        Phone.open("Old");
        // EDIT loads the shown frame into the editor, marked as edited and keeping its stored
        // colour.
        Phone.tapViewer(EDIT);
        ComicsCreatorCanvas.Slide edited = ComicsCreatorCanvas.slides[ComicsCreatorCanvas.slideIndex];
        assertTrue(edited.isEditedSlide);
        assertEquals(0xFF0000, edited.comicBgColor);
        Phone.tapEditor(COLOUR);
        Phone.pick(GREEN);
        Phone.tapEditor(SAVE);
        Phone.type("Another");
        // Saving an edited slide writes back into Old/Frame0, which stays the comic's only frame.
        assertEquals(Arrays.asList("Frame0"), sorted(new File(comics(), "Old").list()));
        assertEquals(0x00FF00, colourOf(new File(comics(), "Old/Frame0")));
    }

    @Test
    public void galleryListsTheComicsAndDeletesOne() throws Exception {
        canvas = Phone.start();
        // Adds comics until there are five, so the list has more rows than the four on view.
        for (int i = comics().list().length; i < 5; i++) {
            make("More" + i, BLUE);
        }
        Phone.menu(1);
        assertEquals(sorted(comics().list()), sorted(names()));
        for (int i = 0; i < canvas.vectThumb.size(); i++) {
            assertNotNull(canvas.vectComicName.get(i) + "", canvas.vectThumb.get(i));
        }
        // the last row is below the four on view: the list is dragged to reach its DELETE
        String last = (String) canvas.vectComicName.lastElement();
        int rows = canvas.vectComicName.size();
        Button delete = (Button) canvas.vectDeleteButton.lastElement();
        Phone.tap(delete.x + 10, Phone.row(last) + 35);
        // Mode 3 is the gallery; the test waits for it before checking storage and the list.
        Phone.waitForMode(3);
        assertFalse(new File(comics(), last).exists());
        assertEquals(rows - 1, comics().list().length);
        assertEquals(sorted(comics().list()), sorted(names()));
    }

    @Test
    public void viewerPagesAndDeletesFramesUntilTheComicGoes() throws Exception {
        canvas = Phone.start();
        make("Three", RED, GREEN, BLUE);
        Phone.open("Three");
        assertEquals(0xFF0000, pixel(20, 300));
        // The right arrow shows the second frame, green.
        Phone.tap(canvas.buttonArrow[1]);
        assertEquals(0x00FF00, pixel(20, 300));
        Phone.tapViewer(DELETE);
        // the middle frame goes, the last takes its number and shows
        assertEquals(Arrays.asList("Frame0", "Frame1"), sorted(new File(comics(), "Three").list()));
        assertEquals(0x0000FF, colourOf(new File(comics(), "Three/Frame1")));
        assertEquals(0x0000FF, pixel(20, 300));
        // Deleting the last frame, now blue, shows the one before it, red.
        Phone.tapViewer(DELETE);
        assertEquals(0xFF0000, pixel(20, 300));
        // Deleting the only frame left removes the comic's folder and its gallery entry and
        // returns to the gallery.
        Phone.tapViewer(DELETE);
        Phone.waitForMode(3);
        assertFalse(new File(comics(), "Three").exists());
        assertFalse(canvas.vectComicName.contains("Three"));
    }

    @Test
    public void deletingAnEditedSlideDeletesItsStoredFrame() throws Exception {
        canvas = Phone.start();
        make("Two", RED, GREEN);
        Phone.open("Two");
        Phone.tapViewer(EDIT);
        int slides = canvas.nowNoOfSlide;
        // Deleting the edited first slide removes its stored frame; the green frame is renumbered
        // Frame0.
        Phone.tapEditor(DEL_SLIDE);
        Phone.waitForMode(2);
        assertEquals(slides - 1, canvas.nowNoOfSlide);
        assertEquals(Arrays.asList("Frame0"), sorted(new File(comics(), "Two").list()));
        assertEquals(0x00FF00, colourOf(new File(comics(), "Two/Frame0")));
        // its last frame: the comic goes too, and its delete ends in the gallery
        Phone.open("Two");
        Phone.tapViewer(EDIT);
        Phone.tapEditor(DEL_SLIDE);
        Phone.waitForMode(3);
        assertFalse(new File(comics(), "Two").exists());
        assertEquals(slides - 1, canvas.nowNoOfSlide);
    }

    /** A new comic of one slide a colour, saved under the name. */
    static void make(String name, int... colours) throws Exception {
        Phone.newComic();
        for (int i = 0; i < colours.length; i++) {
            if (i > 0) {
                Phone.tapEditor(ADD_SLIDE);
            }
            Phone.tapEditor(COLOUR);
            Phone.pick(colours[i]);
        }
        Phone.tapEditor(SAVE);
        Phone.type(name);
    }

    static File comics() {
        return new File(Phone.memory("c"), "Comics");
    }

    String[] names() {
        return (String[]) canvas.vectComicName.toArray(new String[0]);
    }

    static List<String> sorted(String[] names) {
        // Sorts the array in place; the list is backed by it.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /** The background colour stored first in the frame's Frame_text.txt. */
    static int colourOf(File frame) throws Exception {
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(frame, "Frame_text.txt")))) {
            // DataInputStream reads the first four bytes as a big-endian int.
            return in.readInt();
        }
    }

    int blackInside(Bubble bubble) {
        int count = 0;
        // Counts pure black pixels strictly inside the bubble's box, skipping its one-pixel
        // border.
        for (int y = bubble.y + 1; y < bubble.y + bubble.height - 1; y++) {
            for (int x = bubble.x + 1; x < bubble.x + bubble.width - 1; x++) {
                count += pixel(x, y) == 0 ? 1 : 0;
            }
        }
        return count;
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        canvas.imgSlideView.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, leaving 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }
}
