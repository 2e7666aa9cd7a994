/*
 * Static helpers shared by the game. They hold the on-screen view rectangle in map pixels, which
 * centerCamera sets from a point and the view size. They also provide random numbers, a rectangle
 * overlap test, and drawing of text, bars and numbers cut from a digit strip. Images are cached by
 * number, notices are queued in a Vector, and UTF-8 text resources are read line by line, with
 * tokens splitting one line into fields. The view size must be assigned before centerCamera runs,
 * because centerCamera halves viewWidth and viewHeight to find the top-left corner.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Util {
    // the part of the map on screen, in map pixels
    public static int viewX;
    public static int viewY;
    /**
     * viewWidth and viewHeight start at 0; while both are 0, centerCamera puts the given point at
     * the view's top-left corner.
     */
    public static int viewWidth;
    public static int viewHeight;
    public static Font font = Font.getDefaultFont();
    /**
     * Measured once, at class load, from the default font; assigning a different font later leaves
     * fontHeight at the old height.
     */
    public static int fontHeight = font.getHeight();
    private static Random rand = new Random();

    public static int abs(int n) {
        return n < 0 ? -n : n;
    }

    /** 0 to n - 1. */
    public static int random(int n) {
        // nextInt() % n lies strictly between -n and n, so abs brings it into 0..n-1 for a
        // positive n; an n of 0 makes the % throw ArithmeticException.
        return abs(rand.nextInt() % n);
    }

    /** -n to n. */
    public static int randomRange(int n) {
        // For n = 2, random(5) gives 0..4, and subtracting 2 gives -2..2 with both ends included.
        return random(2 * n + 1) - n;
    }

    /** Whether two rectangles overlap. */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The comparisons are strict, so rectangles that only share an edge do not overlap: x1 =
        // 0, w1 = 10 and x2 = 10 fail x2 < x1 + w1.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public static void centerCamera(int x, int y, GameMap map) {
        // Puts (x, y) at the middle of the view with no clamping, so viewX and viewY go negative
        // near the map's top or left edge; with a 240 × 320 view, (320, 160) gives viewX 200 and
        // viewY 0.
        viewX = x - viewWidth / 2;
        viewY = y - viewHeight / 2;
    }

    public static void drawString(Graphics g, String s, int x, int y, int anchor, int colour) {
        g.setFont(font);
        g.setColor(colour);
        g.drawString(s, x, y, anchor);
    }

    /** A bar of `width` pixels, filled red for `length` of them (style 0, the one in use). */
    public static void drawBar(Graphics g, int x, int y, int length, int width, int style) {
        // The black background is filled across the full width first and the red part over it, so
        // the red shows on top; the bar is always 4 pixels high, and a length of 0 or less draws
        // no red, since fillRect draws nothing for a non-positive width.
        g.setColor(0);
        g.fillRect(x, y, width, 4);
        g.setColor(0xff0000);
        g.fillRect(x, y, length, 4);
    }

    /** value in glyphs of a strip "0123456789-", each w × h. */
    public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int w, int h, int anchor) {
        String s = Integer.toString(value);
        for (int n = 0; n < s.length(); n++) {
            char c = s.charAt(n);
            // The glyph index is the digit's value, or 10 for the minus sign, and picks a w-wide
            // column of the strip; -35 draws glyphs 10, 3 and 5 at x, x + w and x + 2w.
            int glyph = c == '-' ? 10 : c - '0';
            g.drawRegion(digits, glyph * w, 0, w, h, 0, x + n * w, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** folder + n + ".png", kept in cache; null when there is no such file. */
    public static Image loadImage(int n, Hashtable cache, String folder) {
        Integer key = new Integer(n);
        Image image = (Image) cache.get(key);
        // A cache hit returns the same Image object; a failed load returns null without caching
        // anything, so a missing file is tried again on every call.
        if (image == null) {
            try {
                image = Image.createImage(folder + n + ".png");
            } catch (Exception e) {
                return null;
            }
            cache.put(key, image);
        }
        return image;
    }

    /** Posts a notice {text, colour} to a message area. */
    public static void showNotice(String text, int colour, Vector area) {
        // Readers of the area get an Object[] and must cast element 0 to String and element 1 to
        // Integer.
        area.addElement(new Object[] { text, new Integer(colour) });
    }

    /** The lines of a UTF-8 resource. */
    static Vector readLines(String name) {
        Vector lines = new Vector();
        try {
            // A missing resource makes getResourceAsStream return null, and the InputStreamReader
            // constructor then throws a NullPointerException that is not caught here; an
            // IOException, by contrast, is rethrown unchecked with the resource name.
            Reader in = new InputStreamReader(Util.class.getResourceAsStream(name), "UTF-8");
            for (String line; (line = readLine(in)) != null;)
                lines.addElement(line);
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e);
        }
        return lines;
    }

    /** The next line, without its end; null at the end of the stream. */
    static String readLine(Reader in) throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        // Reads one char at a time up to '\n' and drops every '\r', so CRLF and LF endings give
        // the same text. Null is returned only when the stream ends before any character: "a\n"
        // yields "a" and then null, while "\n\n" yields two empty strings and then null.
        while ((c = in.read()) != -1 && c != '\n')
            if (c != '\r')
                line.append((char) c);
        return c == -1 && line.length() == 0 ? null : line.toString();
    }

    /** The tokens of a line split at single spaces; "-" stands for an empty string. */
    static String[] tokens(String line) {
        Vector parts = new Vector();
        int start = 0;
        // Letting n reach line.length() makes the end of the line flush the last token. Every
        // space ends a token, so "2  x" gives "2", "" and "x", "2 - x" gives the same three, and
        // an empty line gives one empty token.
        for (int n = 0; n <= line.length(); n++) {
            if (n == line.length() || line.charAt(n) == ' ') {
                String part = line.substring(start, n);
                parts.addElement(part.equals("-") ? "" : part);
                start = n + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
