import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The phone's fonts and word wrapping for them.
 */
class SystemFont {

    // font0: bubble text at the smallest size; font1: lists and buttons; font2: bubble text
    static final Font font0 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final Font font1 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static final Font font2 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static final int fontHeight2 = font2.getHeight();

    /**
     * Breaks text into lines no wider than width, at spaces where it can; a word longer than a
     * line is cut where it overflows.
     */
    static String[] splitString(String text, Font f, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end == -1) {
                end = text.length();
            }
            String word = text.substring(start, end);
            // Skips the space. Two spaces in a row give an empty word, which joins as an extra
            // space.
            start = end + 1;
            String joined = line.length() == 0 ? word : line + " " + word;
            if (f.stringWidth(joined) <= width) {
                line = joined;
                continue;
            }
            if (line.length() > 0) {
                lines.addElement(line);
            }
            // a word wider than the line is cut into pieces that fit
            while (word.length() > 1 && f.stringWidth(word) > width) {
                int cut = word.length() - 1;
                // The cut never goes below one character, so each pass shortens the word even when
                // a single character is wider than the line.
                while (cut > 1 && f.stringWidth(word.substring(0, cut)) > width) {
                    cut--;
                }
                lines.addElement(word.substring(0, cut));
                word = word.substring(cut);
            }
            line = word;
        }
        // Empty text gives no lines at all.
        if (line.length() > 0) {
            lines.addElement(line);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Wraps the whole text just to count its lines.
     */
    static int findLines(String text, Font f, int width) {
        return splitString(text, f, width).length;
    }

    /**
     * Draws the wrapped lines of text one under another in the Graphics' font.
     */
    static void drawText(String text, Graphics g, int x, int y, int width, int anchor) {
        Font f = g.getFont();
        String[] lines = splitString(text, f, width);
        for (int i = 0; i < lines.length; i++) {
            // Lines are one font height apart.
            g.drawString(lines[i], x, y + i * f.getHeight(), anchor);
        }
    }
}
