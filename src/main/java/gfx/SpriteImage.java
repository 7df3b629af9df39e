package gfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteImage {

        public Image image;
        public int imageWidth;
        public int frameCount;

        /**
         * Leaves image null, which draws nothing and has height 0; a frameCount of 1 keeps
         * frameWidth from dividing by zero.
         */
        public SpriteImage() {
                imageWidth = 0;
                frameCount = 1;
        }

        public SpriteImage(final byte[] buffer) {
                image = Image.createImage(buffer, 0, buffer.length);
                imageWidth = image.getWidth();

                frameCount = 1;
                // Chunks start after the 8-byte PNG signature; each is length, type, data and a
                // 4-byte CRC, hence the +12 step.
                int pos = 8;
                int chunkType;
                int chunkLength;
                // walk the PNG chunks until the PLTE chunk is found
                do {
                        chunkLength = readInt(buffer, pos);
                        chunkType = readInt(buffer, pos + 4);
                        // Breaking here keeps pos on the PLTE chunk; if none is found,
                        // chunkType holds the last chunk's type and the later test fails.
                        if (chunkType == 0x504C5445) break;
                        pos += chunkLength + 12;
                } while (pos < buffer.length);

                // a PLTE chunk starting with 'Y','O' carries the frame count in its third byte
                if (chunkType == 0x504C5445 && buffer[pos + 8] == 89 && buffer[pos + 9] == 79) {
                        frameCount = buffer[pos + 10];
                }
        }

        // big-endian 32-bit integer
        private int readInt(final byte[] a, final int pos) {
                return
                 a[pos + 3] & 0xff |
                        (
                        (a[pos + 2] & 0xff) << 8 |
                        (a[pos + 1] & 0xff) << 16 |
                        (a[pos] & 0xff) << 24
                        );
        }

        /**
         * Frames sit side by side; e.g. width 96 with 4 frames gives 24, and any remainder is
         * dropped.
         */
        public final int frameWidth() {
                return imageWidth / frameCount;
        }

        public final int imageHeight() {
                return image == null ? 0 : image.getHeight();
        }

        public final void draw(final Graphics g, final int x, final int y) {
                if (image != null) g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
}
