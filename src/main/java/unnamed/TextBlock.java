/*
 * Lays out a string of markup into positioned TextElements and draws them. Tokens are split on
 * spaces and '^', where '^' forces a line break; each token becomes a TextElement holding a word,
 * an image or a colour change. setPosition runs layout with its x as the wrap width. layout places
 * elements left to right and wraps them, and alignLines then shifts each line for the horizontal
 * alignment. draw adds the vertical alignment and paints the elements in order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextBlock {
    private String markup;
    private String[] rawLines;
    private BitmapFont font;
    private int align;
    private int valign;
    private int totalHeight;
    int x;
    int y;
    private TextElement[] lines;

    public TextBlock(BitmapFont font, String text, int alignMode, int vAlignMode) {
        super();
        // The two leading breaks put the first text two font heights down: "^^Hi" places Hi at y =
        // 2 * height, with a total height of 3 * height.
        markup = "^^" + text;
        this.font = font;
        rawLines = null;
        align = alignMode;
        valign = vAlignMode;
    }

    /**
     * px is both the x stored for alignment and the width that lines wrap at.
     */
    public final void setPosition(int px, int py) {
        x = px;
        y = py;
        layout(font, markup, x);
    }

    public final int getHeight() {
        return totalHeight;
    }

    public final void draw(Graphics g, int drawX, int yOrigin, int bottomClip) {
        int lineY = yOrigin;
        int i = 0;
        int fontH = font.height;
        // valign 1 centres the block against y and 2 aligns its bottom to y, each counting one
        // extra font height; other values leave it at yOrigin.
        switch (valign) {
            case 1:
                lineY = lineY + ((y - totalHeight - fontH) >> 1);
                break;
            case 2:
                lineY = lineY + (y - totalHeight - fontH);
                break;
        }
        // Elements carry their own y offsets, so lineY stays at the block origin and bottomClip is
        // compared with that origin only.
        if (lines != null) {
            while (i < lines.length && lineY <= bottomClip) {
                lines[i].draw(g, drawX, lineY);
                ++i;
            }
        }
    }

    /**
     * tok marks the start of the current token and ptr scans ahead; each pass either skips a
     * character or emits one element for chars tok..ptr. lineX is the pen within the line, lineY
     * the top of the current line, and lineHeight the tallest element on it so far.
     */
    public final void layout(BitmapFont f, String s, int width) {
        int extra = 10;
        int capacityLimit = 40;
        int capacity = 10;
        int lineIndex = 0;
        lines = null;
        if (s == null) return;
        if (s.length() == 0) return;

        lines = new TextElement[capacity];
        char[] chars = s.toCharArray();
        // Gap added after each element that has a width, for example 5 pixels on a 176-pixel
        // screen.
        int defaultGap = GameScreen.screenWidth / 30;
        int tok = 0;
        int ptr = 0;

        if (chars.length == 0) return;

        int lineY = 0;
        int lineX = 0;
        int lineHeight = 0;

        while (true) {
            TextElement te;

            if (ptr < chars.length) {
                if (chars[ptr] == '^') {
                    // A word just before the break ends its line first; the break is taken on the
                    // next pass, once ptr == tok. Repeated separators produce no empty elements.
                    if (ptr == tok) {
                        // line break: advance by the tallest element of the line, or one font height if it is empty
                        if (lineHeight == 0) {
                            lineY = lineY + f.height;
                            lineX = 0;
                        } else {
                            lineY = lineY + lineHeight;
                            lineX = 0;
                            lineHeight = 0;
                        }
                        ptr++;
                        tok = ptr;
                        continue;
                    }
                } else {
                    // Other characters extend the token; a space right after another separator is
                    // skipped without making an element.
                    if (chars[ptr] != ' ') {
                        ptr++;
                        continue;
                    }
                    if (ptr == tok) {
                        ptr++;
                        tok = ptr;
                        continue;
                    }
                }
            }

            if (ptr == chars.length) {
                te = new TextElement(s.substring(tok), lineX, lineY, f);
            } else {
                te = new TextElement(s.substring(tok, ptr), lineX, lineY, f);
            }

            // A space is consumed here, but a '^' is left in place so the next pass takes the
            // break.
            if (ptr == chars.length || chars[ptr] != '^') ptr++;
            tok = ptr;

            // With width 100 and gap 5, words of 60 and 50: the first goes at 0 and lineX becomes
            // 65; 65 + 50 reaches 100, so the second wraps to x 0 on the next line and lineX
            // becomes 55.
            if (lineX + te.width >= width) {
                // An element too wide for an empty line stays there alone and the line ends after
                // it, unless it is the last token.
                if (lineX == 0) {
                    if (ptr < chars.length) {
                        lineY = lineY + te.height;
                        lineHeight = 0;
                    }
                } else {
                    // wrap the element onto a new line
                    te.x = 0;
                    lineY = lineY + lineHeight;
                    te.y = lineY;
                    lineHeight = te.height;
                    lineX = te.width;
                    if (te.width > 0) lineX = lineX + defaultGap;
                    // An element as wide as the whole width also ends its new line at once.
                    if (te.width >= width) {
                        lineY = lineY + lineHeight;
                        lineHeight = 0;
                        lineX = 0;
                    }
                }
            } else {
                lineX = lineX + te.width;
                if (te.width > 0) lineX = lineX + defaultGap;
                if (lineHeight < te.height) {
                    lineHeight = te.height;
                }
            }

            lines[lineIndex] = te;
            lineIndex++;

            // Capacity goes 10, 30, 70, then grows by 40 each time, since extra doubles only while
            // capacity is under 40.
            if (lineIndex >= capacity) {
                if (capacity < capacityLimit) extra <<= 1;
                capacity = capacity + extra;
                TextElement[] arr = new TextElement[capacity];
                System.arraycopy(lines, 0, arr, 0, lines.length);
                lines = arr;
            }

            if (ptr >= chars.length) break;
        }

        // The last line adds one font height, even when its elements are taller.
        totalHeight = lineY + f.height;

        TextElement[] trimmed = new TextElement[lineIndex];
        System.arraycopy(lines, 0, trimmed, 0, trimmed.length);
        lines = trimmed;

        alignLines();
    }

    /**
     * Each run of elements that starts at x 0 forms one line, shifted by the right edge of its
     * last element. With x 176 and an edge at 120, centring (align 1) adds 28 and right alignment
     * (align 2) adds 56. Zero-width elements leave the pen at 0, so an element after one at a line
     * start also begins a new group.
     */
    private void alignLines() {
        int off;
        int start = 0;
        int i = 1;
        while (i <= lines.length) {
            if (i == lines.length || lines[i].x == 0) {
                off = 0;
                switch (align) {
                    case 1:
                        off = (x - (lines[i - 1].x + lines[i - 1].width)) >> 1;
                        break;
                    case 2:
                        off = x - (lines[i - 1].x + lines[i - 1].width);
                        break;
                }
                int j = start;
                while (j < i) {
                    lines[j].x = lines[j].x + off;
                    j++;
                }
                start = i;
            }
            i++;
        }
    }
}
