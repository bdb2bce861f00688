import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/**
 * Paint pad tests. PaintingArea's state is static and read through field().
 */
public class PaintingTest {

    static final int WHITE = 0xFFFFFF;
    // the toolbox: buttons[0] the box, then brush, eraser, clear all, palette, shapes
    static final int BRUSH = 1, ERASER = 2, CLEAR_ALL = 3, PALETTE = 4, SHAPES = 5;
    // the save browser's modes: the list still, and coasting up after a fling
    static final int MODE_SAVE = 6, MODE_SAVE_UP = 8;

    @Test
    public void aBrushStrokePaintsInThePickedColour() throws Exception {
        startPainting();
        tapTool(PALETTE);
        Button palette = field("buttonColorPallet");
        // cells 28 apart from 3, 34 inside the palette; row 2, column 0 is red
        Phone.tap(palette.x + 3 + 14, palette.y + 34 + 2 * 28 + 14);
        Phone.tap(field("buttonCloseColPal"));
        Phone.drag(200, 200, 400, 200);
        assertEquals(0xFF0000, pixel(300, 200));
        // 30 pixels below the stroke stays white.
        assertEquals(WHITE, pixel(300, 230));
    }

    @Test
    public void theBrushSliderSetsTheStrokeWidth() throws Exception {
        startPainting();
        tapTool(BRUSH);
        Button knob = field("buttonBarSlider");
        // the bar starts at the toolbox's right edge: the knob 60 pixels along it makes a brush of 30
        int bar = tools()[0].x + tools()[0].width;
        // grabbed 8 in, so the knob's left edge stops at bar + 60.
        Phone.drag(knob.x + 8, knob.y + 15, bar + 68, knob.y + 15);
        Phone.drag(200, 300, 400, 300);
        // a width of 30 reaches 15 either side of y 300: 312 is painted, 320 is not.
        assertTrue(pixel(300, 312) != WHITE);
        assertEquals(WHITE, pixel(300, 320));
    }

    @Test
    public void rectangleEraserAndClearAll() throws Exception {
        startPainting();
        Phone.drag(200, 200, 400, 200);
        int paint = pixel(300, 200);
        assertTrue(paint != WHITE);
        tapTool(SHAPES);
        Phone.tap(PaintingTest.<Button[]>field("buttonShapes")[0]);
        Phone.drag(300, 250, 420, 330);
        // inside the drawn rectangle is in the stroke's colour, outside it is white.
        assertEquals(paint, pixel(360, 290));
        assertEquals(WHITE, pixel(440, 290));
        // the eraser's first touch hides its size slider, the drag erases
        tapTool(ERASER);
        Phone.drag(150, 200, 450, 200);
        assertEquals(WHITE, pixel(300, 200));
        // the eraser stroke at y 200 leaves the rectangle lower down alone.
        assertEquals(paint, pixel(360, 290));
        tapTool(CLEAR_ALL);
        Phone.tap(500, 100);
        for (int y = 0; y < 360; y += 2) {
            // columns from 100, every second pixel, up to 640 × 360.
            for (int x = 100; x < 640; x += 2) {
                assertEquals(x + ", " + y, WHITE, pixel(x, y));
            }
        }
    }

    @Test
    public void theToolboxIsDraggedAbout() throws Exception {
        startPainting();
        Button box = tools()[0];
        int x = box.x, y = box.y;
        Phone.drag(x + 25, y + 20, x + 225, y + 70);
        assertEquals(x + 200, box.x);
        assertEquals(y + 50, box.y);
        // the tools follow the box at (5, 37) from its corner.
        assertEquals(box.x + 5, tools()[1].x);
        assertEquals(box.y + 37, tools()[1].y);
        // the box's old place repaints white.
        assertEquals(WHITE, pixel(x + 125, y + 45));
        Phone.drag(box.x + 25, box.y + 20, x + 25, y + 20);
        assertEquals(x, box.x);
    }

    @Test
    public void savesThePictureIntoAFolderUnderATypedName() throws Exception {
        startPainting();
        // the folder must exist before the browser lists it.
        new File(Phone.memory("c"), "Pictures").mkdirs();
        Phone.drag(200, 200, 400, 200);
        Phone.tap(field("buttonSave"));
        tapRow("c/");
        tapRow("Pictures/");
        typeTheName("sunset");
        save();
        BufferedImage saved = ImageIO.read(new File(Phone.memory("c"), "Pictures/sunset.png"));
        assertEquals(640, saved.getWidth());
        assertEquals(360, saved.getHeight());
        for (int[] p : new int[][]{{300, 200}, {300, 300}, {20, 20}}) {
            int want = pixel(p[0], p[1]), got = saved.getRGB(p[0], p[1]);
            for (int shift = 0; shift <= 16; shift += 8) {
                // up to 16 off per channel, as the picture is stored lossy.
                assertTrue(Math.abs(((got >> shift) & 0xFF) - ((want >> shift) & 0xFF)) <= 16);
            }
        }
    }

    @Test
    public void aFailedSaveIsTriedAgainIntoTheSameFolder() throws Exception {
        startPainting();
        File pictures = new File(Phone.memory("c"), "Pictures");
        // a folder of the picture's name stands in the way of the first try
        File dusk = new File(pictures, "dusk.png");
        dusk.mkdirs();
        Phone.tap(field("buttonSave"));
        tapRow("c/");
        tapRow("Pictures/");
        typeTheName("dusk");
        save();
        // the failed save stays in the browser.
        assertEquals(MODE_SAVE, PaintingArea.DRAWING_MODE);
        // then an older, longer file of that name: it is written over
        dusk.delete();
        FileOutputStream old = new FileOutputStream(dusk);
        old.write(new byte[100000]);
        old.close();
        // the second SAVE reuses the folder and name of the first, with no browsing in between.
        save();
        assertEquals(PaintingArea.MODE_PAINTING, PaintingArea.DRAWING_MODE);
        byte[] saved = Files.readAllBytes(dusk.toPath());
        // shorter than the old 100000 bytes, so the file was cut down, not written over in place.
        assertTrue(saved.length < 100000);
        // the JPEG's end marker
        assertEquals((byte) 0xD9, saved[saved.length - 1]);
    }

    @Test
    public void theSaveBrowserKeepsItsFolderThroughAFileWithoutADotAndAFling() throws Exception {
        startPainting();
        File e = Phone.memory("e");
        new File(e, "notes").createNewFile();
        for (int i = 0; i < 12; i++) {
            new File(e, "Pictures/folder" + i).mkdirs();
        }
        Phone.tap(field("buttonSave"));
        tapRow("e/");
        // a name without a dot that is no folder: the browser stays in e/
        Phone.tap(100, 35 + 35 * PaintingTest.<Vector<?>>field("vectBrowser").indexOf("notes") + 17);
        // a row that stays in e/ gives storePath no change to wait for, so this is a plain pause.
        Thread.sleep(200);
        tapRow("Pictures/");
        assertEquals("file:///e/Pictures/", field("storePath"));
        // a fling up its twelve folders, and a tap on back while the list still coasts: one up
        Phone.canvas.pointerPressed(100, 250);
        Phone.canvas.pointerDragged(100, 200);
        Phone.canvas.pointerDragged(100, 150);
        Phone.canvas.pointerReleased(100, 150);
        assertEquals(MODE_SAVE_UP, PaintingArea.DRAWING_MODE);
        Phone.tap(PaintingArea.buttonBack);
        assertEquals(12, ComicsCreatorCanvas.COMICS_MODE);
        // back while the list coasts goes one folder up, to browseIndex 1, and stays in mode 12.
        assertEquals(1, PaintingTest.<Byte>field("browseIndex").intValue());
    }

    @Test
    public void backLeavesThePadForTheMainMenu() throws Exception {
        startPainting();
        Phone.tap(ComicsCreatorCanvas.buttonBack);
        Phone.waitForMode(1);
        // mode 33 lets go of the pad's pictures on the way
        assertNull(PaintingArea.imgPaintingArea);
    }

    static void startPainting() throws Exception {
        Phone.start();
        // a save browser that a test left open shuts first
        if (PaintingArea.DRAWING_MODE >= MODE_SAVE && ComicsCreatorCanvas.COMICS_MODE == 12) {
            Phone.tap(field("buttonClose"));
        }
        Phone.menu(2);
        Phone.waitForMode(12);
    }

    /** Types the picture's name into the save browser's TextBox and presses its OK. */
    static void typeTheName(String name) throws Exception {
        Phone.tap(field("buttonTextBox"));
        TextBox box = PaintingArea.textBox;
        box.setString(name);
        // the same call the TextBox's OK makes.
        Phone.canvas.commandAction(PaintingTest.<Command>field("ok"), box);
    }

    /** SAVE in the browser, until the writer is done. */
    static void save() throws Exception {
        // polls every 20 ms until isSaving is false, with no limit.
        Phone.tap(field("buttonSave"));
        while (PaintingTest.<Boolean>field("isSaving")) {
            Thread.sleep(20);
        }
    }

    static Button[] tools() throws Exception {
        return field("buttons");
    }

    static void tapTool(int i) throws Exception {
        Phone.tap(tools()[i]);
    }

    /** Taps the row of the save list (rows 35 high from y 35, x 20 to 270) and waits for it to open. */
    static void tapRow(String name) throws Exception {
        int i = PaintingTest.<Vector<?>>field("vectBrowser").indexOf(name);
        assertTrue(name, i >= 0);
        Phone.tap(100, 35 + 35 * i + 17);
        // waits up to 2 s for storePath to end in the row's name.
        for (int k = 0; k < 100 && !PaintingTest.<String>field("storePath").endsWith(name); k++) {
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(String name) throws Exception {
        Field f = PaintingArea.class.getDeclaredField(name);
        f.setAccessible(true);
        // get(null) reads static fields only.
        return (T) f.get(null);
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        PaintingArea.imgPaintingArea.getRGB(rgb, 0, 1, x, y, 1, 1);
        // alpha masked off, so plain 0xRRGGBB compares.
        return rgb[0] & 0xFFFFFF;
    }
}
