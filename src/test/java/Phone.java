import java.io.File;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator without a window, once a JVM, with a phone memory and an MMS
 * outbox of its own; then touches the canvas as the phone would.
 */
class Phone {

    static File home;
    static ComicsCreatorMidlet midlet;
    static ComicsCreatorCanvas canvas;

    static ComicsCreatorCanvas start() throws Exception {
        if (midlet == null) {
            home = File.createTempFile("phone", "");
            home.delete();
            home.mkdirs();
            System.setProperty("user.home", home.getPath());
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
            canvas.pointerDragged(x + (toX - x) * i / 4, y + (toY - y) * i / 4);
        }
        canvas.pointerReleased(toX, toY);
        waitForIdle();
    }

    static void waitForMode(int mode) throws Exception {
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
