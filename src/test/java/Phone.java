import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator without a window, once a JVM, with a phone memory and an MMS
 * outbox of its own; then touches the canvas as the phone would.
 */
class Phone {

    /**
     * Shared by every test in the JVM: start() only fills them while midlet is still null.
     */
    static File home;
    static ComicsCreatorMidlet midlet;
    static ComicsCreatorCanvas canvas;

    static ComicsCreatorCanvas start() throws Exception {
        if (midlet == null) {
            // createTempFile reserves a unique name; deleting it and making a folder there gives a
            // fresh home per JVM.
            home = File.createTempFile("phone", "");
            home.delete();
            home.mkdirs();
            // Set before Headless.main, since memory() expects the phone memory under
            // .microemulator in this folder.
            System.setProperty("user.home", home.getPath());
            // The MMS Connection stub reads this property to find where to write sent messages.
            System.setProperty("mms.outbox", new File(home, "outbox").getPath());
            Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "640", "360",
                "--impl", "org.microemu.cldc.file.FileSystem", "ComicsCreatorMidlet"});
            midlet = (ComicsCreatorMidlet) MIDletBridge.getCurrentMIDlet();
            canvas = midlet.canvas;
            waitForMode(1);
        }
        return canvas;
    }

    /** The folder of a root of the phone memory, such as "c". */
    static File memory(String root) {
        return new File(home, ".microemulator/filesystem/" + root);
    }

    static void tap(Button button) throws Exception {
        // The button's centre, e.g. 100 x 40 at 270, 200 gives 320, 220.
        tap(button.x + button.width / 2, button.y + button.height / 2);
    }

    static void tap(int x, int y) throws Exception {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        waitForIdle();
    }

    static void drag(int x, int y, int toX, int toY) throws Exception {
        canvas.pointerPressed(x, y);
        for (int i = 1; i <= 4; i++) {
            // Four even steps, and i = 4 lands exactly on toX, toY; 200 to 100 moves through 175,
            // 150, 125, 100.
            canvas.pointerDragged(x + (toX - x) * i / 4, y + (toY - y) * i / 4);
        }
        canvas.pointerReleased(toX, toY);
        waitForIdle();
    }

    /** CREATE A COMIC from the main menu: the editor with one new slide. */
    static void newComic() throws Exception {
        menu(0);
        waitForMode(2);
    }

    /** The editor's left column, 110 x 28, 31 apart: 0 CHARACTER, 1 BUBBLE ... 8 SAVE. */
    static void tapEditor(int i) throws Exception {
        // 55 is half the 110 width; item 8, SAVE, is hit at y 266.
        tap(55, 18 + 31 * i);
    }

    /** Taps item i of scrollViewCB where it is drawn. */
    static void pick(int i) throws Exception {
        ImageItem item = (ImageItem) canvas.scrollViewCB.datas[i];
        tap(item.x + item.width / 2, canvas.scrollViewCB.y + canvas.scrollViewCB.height / 2);
    }

    static int[] pixels(Image img) {
        int[] rgb = new int[img.getWidth() * img.getHeight()];
        img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return rgb;
    }

    /** The colour at a picture's centre, without alpha. */
    static int centre(Image img) {
        // Row-major index of the centre: 640 x 360 gives 180 * 640 + 320.
        return pixels(img)[img.getHeight() / 2 * img.getWidth() + img.getWidth() / 2] & 0xFFFFFF;
    }

    /** The editor's current slide as drawCreateComicArea draws it into a fresh picture. */
    static int[] drawn() {
        Image img = Image.createImage(640, 360);
        canvas.drawCreateComicArea(img.getGraphics(), ComicsCreatorCanvas.slideIndex);
        return pixels(img);
    }

    static int drawn(int x, int y) {
        return drawn()[y * 640 + x] & 0xFFFFFF;
    }

    /**
     * Back to the main menu, then its item i (220 x 40 at 210, 80 + 50 i): 0 CREATE A COMIC,
     * 1 MY COMICS, 2 PAINT, 3 MORE APPS, 4 EXIT.
     */
    static void menu(int i) throws Exception {
        // Up to ten BACK taps; if the main menu is still not reached, the item tap below goes
        // ahead anyway.
        for (int k = 0; k < 10 && ComicsCreatorCanvas.COMICS_MODE != 1; k++) {
            tap(ComicsCreatorCanvas.buttonBack);
        }
        // 320 and 100 + 50 i are the centre of the 220 x 40 item at 210, 80 + 50 i.
        tap(320, 100 + 50 * i);
    }

    /** Types into the canvas's TextBox on show and presses its OK (the canvas's okCommand). */
    static void type(String text) throws Exception {
        TextBox box = (TextBox) midlet.display.getCurrent();
        box.setString(text);
        // okCommand is private, so it is reached by reflection.
        Field ok = ComicsCreatorCanvas.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        canvas.commandAction((Command) ok.get(canvas), box);
        waitForIdle();
    }

    /**
     * In the gallery just opened (list at the top; rows 70 high from y 60, four on view): drags
     * the list up until the comic's row shows, and returns the row's top on the screen.
     */
    static int row(String comic) throws Exception {
        int i = canvas.vectComicName.indexOf(comic);
        // Scrolls just far enough for row i to be the fourth on view; with rows 70 high, i = 5
        // gives 140. A comic not in the list gives i = -1 and no scroll.
        int by = Math.max(0, (i - 3) * canvas.listEachHeight);
        if (by > 0) {
            drag(200, 335, 200, 335 - by);
        }
        return 60 + i * canvas.listEachHeight - by;
    }

    /** The viewer's left column, 100 x 34 at 10, 60 + 40 i: 0 DELETE, 1 EDIT, 2 MMS, 3 E-MAIL. */
    static void tapViewer(int i) throws Exception {
        // The centre of button i: 10 + 100 / 2 and 60 + 40 i + 34 / 2.
        tap(60, 77 + 40 * i);
    }

    /** Opens a stored comic in the viewer (mode 6) from its row in the gallery. */
    static void open(String comic) throws Exception {
        menu(1);
        // 35 is half a 70-high row.
        tap(200, row(comic) + 35);
        waitForMode(6);
    }

    static void waitForMode(int mode) throws Exception {
        // At most 500 polls of 20 ms, about 10 seconds.
        for (int i = 0; i < 500 && ComicsCreatorCanvas.COMICS_MODE != mode; i++) {
            Thread.sleep(20);
        }
        if (ComicsCreatorCanvas.COMICS_MODE != mode) {
            throw new AssertionError("mode " + ComicsCreatorCanvas.COMICS_MODE + ", not " + mode);
        }
        waitForIdle();
    }

    /** Until no thread of the canvas is at work, and a tick has passed. */
    static void waitForIdle() throws Exception {
        // At most about 20 seconds; a canvas still busy after that does not fail here.
        for (int i = 0; i < 1000; i++) {
            if (!(canvas.isLoading || canvas.isLoadingBg || canvas.isSaving || canvas.isDeleting
                    || canvas.isEditing || canvas.isSending || canvas.isPreview)) {
                break;
            }
            Thread.sleep(20);
        }
        Thread.sleep(120);
    }
}
