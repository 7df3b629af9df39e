/*
 * One laid-out piece of a TextBlock, with its position relative to the block: a word measured with
 * a BitmapFont, an image loaded from a resource path, or a colour switch. The constructor picks
 * the kind and measures it, and draw paints it offset by the block's origin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import sprite.packed.PackedImage;

public class TextElement {
    public String text;
    public PackedImage image;
    public int x;
    public int y;
    public int width;
    public int height;
    public int color;
    public BitmapFont font;

    /**
     * The first character decides the kind: "/path" is an image, "%rrggbb" is a colour change with
     * zero size, and anything else is text measured in the font. Null text draws nothing.
     */
    public TextElement(String text, int x, int y, BitmapFont font) {
        super();
        this.x = x;
        this.y = y;
        color = -1;
        if (text == null) return;

        if (text.length() > 0 && text.charAt(0) == '/') {
            image = PackedImage.open(text, 0, null, null);
            width = image.width;
            height = image.height;
        } else if (text.length() > 0 && text.charAt(0) == '%') {
            color = parseHex(text.substring(1));
            width = 0;
            height = 0;
        } else {
            this.text = text;
            // Flag 1 only measures, so the font is called with no Graphics.
            width = font.drawString(null, this.text, 0, 0, 1);
            height = font.height;
            this.font = font;
        }
    }

    public final void draw(Graphics g, int regX, int regY) {
        if (image != null) {
            image.draw(g, 0, regX + x, regY + y);
        } else if (color != -1) {
            g.setColor(color);
        } else if (text != null) {
            font.drawString(g, text, regX + x, regY + y, 0);
        }
    }

    /**
     * Reads digits and lowercase letters, four bits each: "ff8000" gives 0xFF8000.
     */
    private int parseHex(String s) {
        int value = 0;
        for (int cnt = 0; cnt < s.length(); cnt++) {
            value <<= 4;
            char ch = s.charAt(cnt);
            if (ch >= '0' && ch <= '9') {
                value += ch - '0';
            } else {
                value += (ch - 'a') + 10;
            }
        }
        return value;
    }
}
