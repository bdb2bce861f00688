/*
 * Encodes a picture with ComicsCreatorCanvas.getJpgByteArray, decodes the bytes with
 * Image.createImage, and checks the size and sampled colours. JPEG is lossy, so colours are
 * compared within 12 per channel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class JpegTest {

    // four areas, each 160 x 360, with a white square in the middle of the last one
    static final int[] COLOURS = {0xFF0000, 0x00C000, 0x2040FF, 0x808080};

    @Test
    public void jpegBytesReadBackAsThePicture() throws Exception {
        Phone.start();
        Image picture = Image.createImage(640, 360);
        Graphics g = picture.getGraphics();
        for (int i = 0; i < COLOURS.length; i++) {
            g.setColor(COLOURS[i]);
            g.fillRect(160 * i, 0, 160, 360);
        }
        g.setColor(0xFFFFFF);
        g.fillRect(520, 100, 80, 80);

        byte[] bytes = ComicsCreatorCanvas.getJpgByteArray(picture);
        Image back = Image.createImage(bytes, 0, bytes.length);
        assertEquals(640, back.getWidth());
        assertEquals(360, back.getHeight());
        for (int i = 0; i < COLOURS.length; i++) {
            // Samples each band at its middle near the bottom and near its top-left, away from the
            // band edges.
            assertNear(COLOURS[i], back, 160 * i + 80, 300);
            assertNear(COLOURS[i], back, 160 * i + 20, 20);
        }
        // The middle of the white square: (520 + 40, 100 + 40).
        assertNear(0xFFFFFF, back, 560, 140);
        // a size off the 16 x 16 blocks: the last blocks repeat the edge pixels
        Image odd = Image.createImage(101, 37);
        g = odd.getGraphics();
        g.setColor(0xFF0000);
        // The red square covers x 80 to 100 and y 16 to 36, reaching the corner pixel (100, 36).
        // 101 = 6 * 16 + 5 and 37 = 2 * 16 + 5, so the corner lies in a partial block.
        g.fillRect(80, 16, 21, 21);
        bytes = ComicsCreatorCanvas.getJpgByteArray(odd);
        back = Image.createImage(bytes, 0, bytes.length);
        assertEquals(101, back.getWidth());
        assertEquals(37, back.getHeight());
        assertNear(0xFF0000, back, 100, 36);
        // A new mutable MIDP image starts white, so the rest of the picture must stay white.
        assertNear(0xFFFFFF, back, 10, 10);
    }

    /** Each channel of the pixel at (x, y) within 12 of the colour. */
    static void assertNear(int colour, Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Shifts 0, 8 and 16 take blue, green and red; alpha is not compared.
        for (int shift = 0; shift <= 16; shift += 8) {
            int d = Math.abs(((rgb[0] >> shift) & 0xFF) - ((colour >> shift) & 0xFF));
            assertTrue(Integer.toHexString(rgb[0]) + " at " + x + ", " + y + " for " + Integer.toHexString(colour), d <= 12);
        }
    }
}
