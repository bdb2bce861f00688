/*
 * Tests, through the Phone helper, how the comic editor sets the first slide's background: a
 * bundled picture, a palette colour, or a photo browsed from phone memory, plus deleting from the
 * picture list and leaving it while pictures still load. Before each test, newComic refills canvas
 * and slide, so slide always refers to slides[0] of the new comic. Each test checks both the
 * slide's background fields and the pixel Phone.drawn reports, usually at 320, 180. The helpers
 * find a list item that is fully on view and tap a browser row by its name rather than by its
 * position.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class BackgroundTest {

    // the editor's left column
    static final int BACKGROUND = 2, COLOUR = 3, PHOTO = 4;

    /**
     * Both fields are replaced by newComic before every test, so no test sees a slide left over
     * from another.
     */
    ComicsCreatorCanvas canvas;
    ComicsCreatorCanvas.Slide slide;

    @Before
    public void newComic() throws Exception {
        canvas = Phone.start();
        Phone.newComic();
        slide = ComicsCreatorCanvas.slides[0];
    }

    @Test
    public void aBundledPictureBecomesTheBackground() throws Exception {
        Phone.tapEditor(BACKGROUND);
        assertEquals(14, ComicsCreatorCanvas.COMICS_MODE);
        assertEquals(62, canvas.scrollViewCB.lastItemIndex);
        // dragged along until a picture of the second row is on view
        int k = visibleFrom(31);
        // At most 20 drags. After each drag, the loop waits until the scroll thread stops, so the
        // item positions visibleFrom reads have settled.
        for (int i = 0; i < 20 && k < 0; i++) {
            Phone.drag(600, 180, 40, 180);
            while (canvas.scrollViewCB.startThread) {
                Thread.sleep(20);
            }
            k = visibleFrom(31);
        }
        Phone.pick(k);
        assertEquals(2, ComicsCreatorCanvas.COMICS_MODE);
        assertEquals(1, slide.comicBgType);
        assertEquals(1, slide.comicImgBgRC[0]);
        // The picture's number in row 1 is the item index minus 31. For example, k = 35 gives
        // comicImgBgRC {1, 4} and the image /res/Bg/1_4.png.
        assertEquals(k - 31, slide.comicImgBgRC[1]);
        assertEquals(Phone.centre(Image.createImage("/res/Bg/1_" + (k - 31) + ".png")), Phone.drawn(320, 180));
    }

    @Test
    public void aDeletedPictureLeavesTheOthersInTheListAndItScrolls() throws Exception {
        Phone.tapEditor(BACKGROUND);
        ScrollView view = canvas.scrollViewCB;
        ImageItem second = (ImageItem) view.datas[1], last = (ImageItem) view.datas[61];
        int x = ((ImageItem) view.datas[0]).x;
        // Removing index 0 shifts every later item down by one: lastItemIndex goes from 62 to 61,
        // and the item at 61 moves to 60.
        view.deleteTheItem((byte) 0);
        assertEquals(61, view.lastItemIndex);
        assertSame(second, view.datas[0]);
        assertSame(last, view.datas[60]);
        // the next takes its place, and the list still drags
        assertEquals(x, second.x);
        Phone.drag(600, 180, 40, 180);
        assertTrue(second.x < x);
    }

    @Test
    public void leavingTheBackgroundsStopsTheirLoading() throws Exception {
        // the colours take the list, so the pictures load again
        Phone.tapEditor(COLOUR);
        Phone.tap(ComicsCreatorCanvas.buttonBack);
        // BACKGROUND, and back at once, while its pictures load
        canvas.pointerPressed(55, 18 + 31 * BACKGROUND);
        canvas.pointerReleased(55, 18 + 31 * BACKGROUND);
        Phone.tap(ComicsCreatorCanvas.buttonBack);
        assertEquals(2, ComicsCreatorCanvas.COMICS_MODE);
        assertFalse(canvas.isLoadingBg);
        assertTrue(canvas.scrollViewCB.lastItemIndex < 62);
        Phone.tapEditor(BACKGROUND);
        assertEquals(62, canvas.scrollViewCB.lastItemIndex);
    }

    @Test
    public void aColourReplacesThePictureBackground() throws Exception {
        Phone.tapEditor(BACKGROUND);
        assertEquals(62, canvas.scrollViewCB.lastItemIndex);
        Phone.pick(visibleFrom(0));
        assertEquals(1, slide.comicBgType);
        Phone.tapEditor(COLOUR);
        assertEquals(9, ComicsCreatorCanvas.COMICS_MODE);
        // The colour list holds exactly as many items as the first palette row, so pick(2) selects
        // colorPallet[0][2].
        assertEquals(ComicsCreatorCanvas.colorPallet[0].length, canvas.scrollViewCB.lastItemIndex);
        Phone.pick(2);
        assertEquals(2, ComicsCreatorCanvas.COMICS_MODE);
        assertEquals(0, slide.comicBgType);
        assertEquals(ComicsCreatorCanvas.colorPallet[0][2], slide.comicBgColor);
        assertEquals(ComicsCreatorCanvas.colorPallet[0][2], Phone.drawn(320, 180));
    }

    @Test
    public void aPhotoFromPhoneMemoryBecomesTheBackground() throws Exception {
        File pics = new File(Phone.memory("c"), "pics");
        pics.mkdirs();
        // The photo is one solid colour, so any pixel the background shows from it must read
        // 0x3366CC.
        BufferedImage photo = new BufferedImage(320, 90, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 90; y++) {
                photo.setRGB(x, y, 0x3366CC);
            }
        }
        ImageIO.write(photo, "png", new File(pics, "photo.png"));

        new File(Phone.memory("c"), "notes").createNewFile();

        Phone.tapEditor(PHOTO);
        assertEquals(10, ComicsCreatorCanvas.COMICS_MODE);
        assertEquals(Arrays.asList("c/", "e/"), canvas.vectBrowser);
        tapRow("c/");
        // a name without a dot that is no folder: the browser stays in c/
        tapRow("notes");
        tapRow("pics/");
        assertEquals(Arrays.asList("photo.png"), canvas.vectBrowser);
        tapRow("photo.png");
        assertNotNull(ComicsCreatorCanvas.imgPreview);
        assertEquals(310, ComicsCreatorCanvas.imgPreview.getWidth());
        // TAKE, 100 x 40 at 340, 300
        Phone.tap(390, 320);
        assertEquals(2, ComicsCreatorCanvas.COMICS_MODE);
        assertNull(ComicsCreatorCanvas.imgPreview);
        assertEquals(2, slide.comicBgType);
        // The 320 x 90 photo ends up on the slide at 640 x 180, twice its size.
        assertEquals(640, slide.imgComicBg.getWidth());
        assertEquals(180, slide.imgComicBg.getHeight());
        assertEquals(0x3366CC, Phone.drawn(320, 180));
        assertEquals(slide.comicBgColor, Phone.drawn(320, 60));

        // back: up a folder, up to the roots, to the editor
        Phone.tapEditor(PHOTO);
        tapRow("c/");
        tapRow("pics/");
        Phone.tap(ComicsCreatorCanvas.buttonBack);
        // On failure, the message shows the whole listing.
        assertTrue(canvas.vectBrowser + "", canvas.vectBrowser.contains("pics/"));
        Phone.tap(ComicsCreatorCanvas.buttonBack);
        assertEquals(Arrays.asList("c/", "e/"), canvas.vectBrowser);
        Phone.tap(ComicsCreatorCanvas.buttonBack);
        assertEquals(2, ComicsCreatorCanvas.COMICS_MODE);
    }

    /** A row of the file browser, 35 high from y 60. */
    void tapRow(String name) throws Exception {
        // A missing name gives -1, and the assertion stops the test before any tap is made.
        int row = canvas.vectBrowser.indexOf(name);
        assertTrue(name + " in " + canvas.vectBrowser, row >= 0);
        // Taps the middle of the row. For example, with a row height of 35 and row 2: 60 + 70 + 17
        // = 147.
        Phone.tap(100, 60 + canvas.listEachHeight * row + canvas.listEachHeight / 2);
    }

    /** The first item from index on that scrollViewCB shows whole, or -1. */
    int visibleFrom(int index) {
        ScrollView view = canvas.scrollViewCB;
        for (int i = index; i < view.lastItemIndex; i++) {
            ImageItem item = (ImageItem) view.datas[i];
            // Both comparisons are strict, so an item that touches either edge of the view does
            // not count as shown whole.
            if (item.x > view.x && item.x + item.width < view.x + view.width) {
                return i;
            }
        }
        // -1 keeps the drag loop in the first test going.
        return -1;
    }
}
