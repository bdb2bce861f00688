/*
 * Drives the MIDlet through Phone to send comics by MMS and e-mail, then checks the outbox folder
 * that the MMS connection writes into. Each test taps a send button and the address box, types an
 * address and calls send, which finds the new message folder by diffing the outbox before and
 * after. Both tests share the one emulator Phone.start keeps, so outbox folders pile up across
 * tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;

public class SendTest {

    // the viewer's buttons
    static final int MMS = 2, EMAIL = 3;

    ComicsCreatorCanvas canvas;

    @Test
    public void viewerSendsTheFrameOnViewByMmsAndByEmail() throws Exception {
        canvas = Phone.start();
        Phone.open("Sample1");
        Phone.tapViewer(MMS);
        Phone.tap(canvas.buttonMmsTextBox);
        Phone.type("5550100");
        File message = send();
        assertEquals(6, ComicsCreatorCanvas.COMICS_MODE);
        assertEquals("mms://5550100", text(message, "address.txt"));
        // The viewer sends only the frame on view, so the message has exactly one part,
        // frame0.jpg.
        assertFrames(message, 1);

        Phone.tapViewer(EMAIL);
        Phone.tap(canvas.buttonEmailTextBox);
        Phone.type("me@example.com");
        message = send();
        assertEquals(6, ComicsCreatorCanvas.COMICS_MODE);
        assertEquals("mms://me@example.com", text(message, "address.txt"));
        assertFrames(message, 1);
    }

    @Test
    public void galleryRowSendsEveryFrameOfItsComic() throws Exception {
        canvas = Phone.start();
        Phone.menu(1);
        int row = Phone.row("Sample2");
        // This list is indexed like vectComicName; only the button's x is used, while the y comes
        // from row, which already allows for the scroll.
        Button send = (Button) canvas.vectSendEmailButton.get(canvas.vectComicName.indexOf("Sample2"));
        Phone.tap(send.x + 10, row + 35);
        assertEquals(17, ComicsCreatorCanvas.COMICS_MODE);
        Phone.tap(canvas.buttonEmailTextBox);
        Phone.type("you@example.com");
        File message = send();
        Phone.waitForMode(3);
        assertEquals("mms://you@example.com", text(message, "address.txt"));
        // The expected count is the number of files stored for the comic under root "c"; Sample2
        // holds 2.
        int frames = new File(Phone.memory("c"), "Comics/Sample2").list().length;
        assertEquals(2, frames);
        assertFrames(message, frames);
        // the frames differ, so each part holds its own frame
        assertFalse(Arrays.equals(Files.readAllBytes(new File(message, "frame0.jpg").toPath()),
                Files.readAllBytes(new File(message, "frame1.jpg").toPath())));
    }

    /** Taps SEND (100 x 40 at 270, 200) and returns the one message it put in the outbox. */
    static File send() throws Exception {
        Set<String> before = messages();
        // The centre of SEND: 270 + 100 / 2 = 320 and 200 + 40 / 2 = 220.
        Phone.tap(320, 220);
        Set<String> after = messages();
        // Only folders made by this tap remain, and exactly one must remain; zero or two fail the
        // test.
        after.removeAll(before);
        assertEquals(1, after.size());
        return new File(outbox(), after.iterator().next());
    }

    /** The message holds frame0.jpg ... as JPEG parts of 640 x 360, and nothing else. */
    static void assertFrames(File message, int frames) throws Exception {
        Set<String> expected = new HashSet<>(Arrays.asList("address.txt", "subject.txt"));
        for (int i = 0; i < frames; i++) {
            expected.add("frame" + i + ".jpg");
            BufferedImage img = ImageIO.read(new File(message, "frame" + i + ".jpg"));
            assertEquals(640, img.getWidth());
            assertEquals(360, img.getHeight());
        }
        // Comparing whole sets makes both a missing part and any extra file fail.
        assertEquals(expected, new HashSet<>(Arrays.asList(message.list())));
    }

    static File outbox() {
        return new File(Phone.home, "outbox");
    }

    static Set<String> messages() {
        String[] names = outbox().list();
        // File.list gives null while the outbox folder does not yet exist, before the first send
        // in this JVM.
        return new HashSet<>(names == null ? Arrays.<String>asList() : Arrays.asList(names));
    }

    static String text(File message, String name) throws Exception {
        return new String(Files.readAllBytes(new File(message, name).toPath()), "UTF-8");
    }
}
