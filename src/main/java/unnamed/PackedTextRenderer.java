/*
 * Draws text from an outline font: each character is a set of closed polygons read from a byte
 * table, scaled, placed and handed to an EdgeSpanRenderer for filling. The resource starts with a
 * 16-bit little-endian point capacity that sizes the shared coordinate and link arrays. A table of
 * 16-bit little-endian offsets follows, two bytes per character from firstChar, each pointing at
 * that character's record. drawText rebuilds one character at a time into those shared arrays, so
 * calls must not overlap.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class PackedTextRenderer {
    private byte[] data;
    private int spaceWidth;
    public char firstChar;
    public int drawMode;
    EdgeSpanRenderer renderer;
    /**
     * xs and ys hold point coordinates in the same fixed-point units as x and y. prevIndex and
     * nextIndex link each point to its neighbours in one closed ring per contour.
     */
    int[] xs;
    int[] ys;
    int[] prevIndex;
    int[] nextIndex;

    public PackedTextRenderer(String filename, int spaceWidth) {
        data = readResource(filename);
        this.spaceWidth = spaceWidth;
        int numPoints = ((data[1] & 0xFF) << 8) + (data[0] & 0xFF);
        renderer = new EdgeSpanRenderer(numPoints);
        xs = new int[numPoints];
        ys = new int[numPoints];
        prevIndex = new int[numPoints];
        nextIndex = new int[numPoints];
        firstChar = 'A';
        drawMode = 1;
    }

    /**
     * x and y carry 8 fractional bits, as the shifts against the screen size show, and each font
     * unit is multiplied by scale, so scale 256 gives one pixel per unit. Returns the advance in
     * unscaled font units; a null g lays out without drawing.
     */
    public final int drawText(Graphics g, String s, int scale, int x, int y, int color, int edgeColor) {
        int strOffset = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ' ') {
                x = x + (spaceWidth * scale);
                strOffset = strOffset + spaceWidth;
            } else {
                // With firstChar 'A', 'C' gives table offset 4, so its record offset is read from
                // bytes 6 and 7, just after the two header bytes.
                int tableOffset = (c - firstChar) << 1;
                int charDataOffset = ((data[tableOffset + 3] & 0xFF) << 8) + (data[tableOffset + 2] & 0xFF);
                // A record holds the width, the contour count, then x,y byte pairs. An x of 255
                // closes the current contour, and unless it was the last, the next pair starts a
                // new one.
                int charWidth = data[charDataOffset++] & 0xFF;

                // A character whose pixel start is past the right edge, or whose start plus its
                // unscaled width is below 0, is not built but still advances x.
                if ((x >> 8) < GameScreen.screenWidth && ((x >> 8) + charWidth) >= 0) {
                    int pointCount = 0;
                    int contourCount = data[charDataOffset++];
                    xs[pointCount] = x + ((data[charDataOffset++] & 0xFF) * scale);
                    ys[pointCount] = y + ((data[charDataOffset++] & 0xFF) * scale);
                    nextIndex[pointCount] = pointCount + 1;
                    pointCount++;
                    int contourStart = 0;

                    while (contourCount > 0) {
                        int px = data[charDataOffset++] & 0xFF;
                        if (px == 255) {
                            // end of contour: close it back to its first point
                            nextIndex[pointCount - 1] = contourStart;
                            prevIndex[contourStart] = pointCount - 1;
                            contourCount--;
                            if (contourCount == 0) break;
                            contourStart = pointCount;
                            xs[pointCount] = x + ((data[charDataOffset++] & 0xFF) * scale);
                            ys[pointCount] = y + ((data[charDataOffset++] & 0xFF) * scale);
                            nextIndex[pointCount] = pointCount + 1;
                            pointCount++;
                        } else {
                            xs[pointCount] = x + (px * scale);
                            ys[pointCount] = y + ((data[charDataOffset++] & 0xFF) * scale);
                            nextIndex[pointCount] = pointCount + 1;
                            prevIndex[pointCount] = pointCount - 1;
                            pointCount++;
                        }
                    }

                    // drawMode bits 1 and 2 each request one renderer pass, with 0 or 1 as the
                    // last argument; with both bits set the outline is rendered twice.
                    if (g != null) {
                        if ((drawMode & 1) == 1) {
                            renderer.drawSpans(g, pointCount, xs, ys, prevIndex, nextIndex, 0, 0,
                                    GameScreen.screenWidth << 8, GameScreen.screenHeight << 8, color, edgeColor, 0);
                        }
                        if ((drawMode & 2) == 2) {
                            renderer.drawSpans(g, pointCount, xs, ys, prevIndex, nextIndex, 0, 0,
                                    GameScreen.screenWidth << 8, GameScreen.screenHeight << 8, color, edgeColor, 1);
                        }
                    }
                }

                x = x + (charWidth * scale);
                strOffset = strOffset + charWidth;
            }
        }
        return strOffset;
    }

    /**
     * Loads a resource through the MIDlet's class, returning null when it is missing or on error.
     */
    public static final byte[] readResource(String filename) {
        InputStream in;
        byte[] result;
        try {
            in = GameMIDlet.instance.getClass().getResourceAsStream(filename);
            if (in == null) return null;
            result = readAll(in);
            in.close();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads in 1024-byte chunks: an empty stream gives an empty array and a read error gives null.
     */
    public static final byte[] readAll(InputStream in) {
        int nread;
        byte[] buf = new byte[0];
        byte[] temp = new byte[1024];
        try {
            while ((nread = in.read(temp)) != -1) {
                byte[] combined = new byte[buf.length + nread];
                System.arraycopy(buf, 0, combined, 0, buf.length);
                System.arraycopy(temp, 0, combined, buf.length, nread);
                buf = combined;
            }
        } catch (Exception e) {
            return null;
        }
        return buf;
    }
}
