/*
 * Draws and measures strings with a glyph strip loaded as a PackedImage, one frame per character
 * code starting at startChar. drawString walks the string once, moving a pen by each glyph's width
 * plus letterSpacing. Its flags choose measuring only, or centred or right-aligned placement,
 * which it gets by first measuring through a recursive call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import sprite.packed.PackedImage;

public final class BitmapFont {
    private PackedImage glyphs;
    public int height;
    public int firstChar;
    public int endChar;
    public int spaceWidth;
    public int letterSpacing;

    public BitmapFont(String filename, int startChar) {
        super();
        glyphs = PackedImage.open(filename, 0, null, null);
        firstChar = startChar;
        // endChar is exclusive: characters from firstChar up to endChar - 1 have a frame.
        endChar = firstChar + glyphs.frameCount;
        // On a 176-pixel screen this gives a space of 7 pixels and a letter gap of 1.
        spaceWidth = GameScreen.screenWidth / 25;
        letterSpacing = GameScreen.screenWidth / 140;
        height = glyphs.height;
    }

    public final int drawString(Graphics g, String s, int x, int y, int flags) {
        int drawX = 0;
        int frm;
        int i;

        // Flag 1 measures without drawing, so g may be null. Flags 2 and 8 shift x left by half or
        // all of that measured width, and flag 4 lifts y by half the glyph height.
        if ((flags & 2) != 0) {
            int w = drawString(g, s, x, y, 1);
            x = x - (w / 2);
        }
        if ((flags & 8) != 0) {
            int w = drawString(g, s, x, y, 1);
            x = x - w;
        }
        if ((flags & 4) != 0) {
            y = y - (glyphs.height / 2);
        }

        for (i = 0; i < s.length(); ++i) {
            char ch = s.charAt(i);
            // Characters outside the font's range are skipped with no advance.
            if (ch >= firstChar && ch < endChar) {
                frm = ch - firstChar;
                if ((flags & 1) == 0) {
                    glyphs.draw(g, frm, x - glyphs.frameX[frm] + drawX, y);
                }
                // Frame 0, and frames without an image, advance by spaceWidth instead of a glyph
                // width.
                if (glyphs.frames[frm] != null && frm != 0) {
                    drawX += glyphs.frames[frm].getWidth() + letterSpacing;
                } else {
                    drawX += spaceWidth + letterSpacing;
                }
            }
        }

        return drawX;
    }

    public final int getHeight() {
        return height;
    }
}
