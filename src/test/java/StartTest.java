import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.FilePermission;
import java.security.Permission;
import java.util.List;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

// by name: EXIT ends the MIDlet, so its test ("then...") runs last
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void startsOnTheMainMenu() throws Exception {
        ComicsCreatorCanvas canvas = Phone.start();
        assertEquals(1, ComicsCreatorCanvas.COMICS_MODE);
        assertEquals(100, ComicsCreatorCanvas.counter);
    }

    @Test
    public void moreAppsAsksThePlatformForTheStorePage() throws Exception {
        Phone.start();
        final List<String> messages = new Vector<>();
        // The host reports the platform request as a message; this listener is not removed after
        // the test.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.add(title + ": " + text);
            }
        });
        Phone.menu(3);
        // Waits at most about 2 seconds for the report.
        for (int i = 0; i < 100 && messages.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).contains("handle the following URL: http"));
        // the host answers false: the MIDlet stays
        assertEquals(1, ComicsCreatorCanvas.COMICS_MODE);
    }

    @Test
    public void refusedFileAccessShowsTheNoticeAndOkGoesBack() throws Exception {
        Phone.start();
        final String memory = Phone.memory("c").getPath();
        // the host refuses the phone memory, as a user refusing the permission prompt
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
                if (p instanceof FilePermission && p.getName().startsWith(memory)) {
                    throw new SecurityException("refused: " + p);
                }
            }
        });
        try {
            Phone.menu(1);
            Phone.waitForMode(29);
        } finally {
            // Removed in finally so that later tests can reach the phone memory again.
            System.setSecurityManager(null);
        }
        // OK, 100 x 40 at 270, 220
        Phone.tap(320, 240);
        assertEquals(1, ComicsCreatorCanvas.COMICS_MODE);
    }

    @Test
    public void thenExitStopsTheCanvasAndEndsTheMidlet() throws Exception {
        Phone.start();
        assertTrue(canvasThreadRuns());
        Phone.menu(4);
        // Waits at most about a second for the canvas thread to stop.
        for (int i = 0; i < 50 && canvasThreadRuns(); i++) {
            Thread.sleep(20);
        }
        assertFalse(canvasThreadRuns());
        // After EXIT the bridge no longer holds this MIDlet.
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    static boolean canvasThreadRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                // The canvas thread is found by a frame in ComicsCreatorCanvas.run, so no
                // reference to the thread is needed.
                if (e.getClassName().equals("ComicsCreatorCanvas") && e.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }
}
