/*
 * Turns a packed sprite resource into MIDP Image frames by rebuilding a standard PNG for each
 * frame in memory and letting Image.createImage decode it, or loads a .png path directly as one
 * frame. open caches instances by normalised path and size in three parallel static arrays. The
 * constructor parses the header, palette and frame table, and calls readFrame for each frame while
 * the palette chunk in data and its scaled copy still exist. The header's bit flags go into static
 * fields that readFrame reads, so each load resets them for the file being read. draw then blits a
 * stored frame at its offset.
 */
package sprite.packed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PackedImage {

    /**
     * Bits of each frame record's 16-bit flag word: opaque adds 0x04 to the frame flag so no
     * transparency chunk is written, and reuse shares an earlier frame's Image, chosen by one
     * extra byte.
     */
    final int opaqueFlag = 0x01, reuseFlag = 0x02;
    /**
     * Parallel cache arrays: entry i of keys, sizes and images describe one loaded resource, and
     * open grows all three by one slot per new load.
     */
    public static String[] keys = new String[]{};
    public static PackedImage[] images = new PackedImage[]{};
    public static int[] sizes = new int[]{};
    /**
     * Set from the header flag byte of the most recent file loaded; readFrame reads them, so they
     * describe only the file currently being constructed.
     */
    public static boolean flipX = false, flipY = false;
    public static boolean sizedChunks = false;
    public static boolean packedNibbles = false;
    /**
     * Alpha written into every transparency entry after the first when frame flag 0x20 is set;
     * entry 0 is written as 0, fully transparent.
     */
    public static int fillByte = 0x80;
    /**
     * Multiplier over 256 for palette colour bytes in the scaled palette copy; each non-.png
     * constructor overwrites it from bits 8 to 15 of size.
     */
    public static int alphaScale = 0x180;

    /**
     * Only a call without a palette can hit the cache, matching the upper-cased, trimmed path and
     * the exact size; a call with a palette builds and appends a fresh instance, so one key can
     * appear several times. The size word also carries the frame flag bits that the constructor
     * and readFrame test.
     */
    public static final PackedImage open(String path, int size, byte[] flags, byte[] plte) {
        if (plte == null) {
            for (int i = 0; i < keys.length; i++) {
                if ((path.toUpperCase().trim().compareTo(keys[i]) == 0) && (size == sizes[i])) {
                    return images[i];
                }
            }
        }
        int i = keys.length;
        String[] newKeys = new String[i + 1];
        PackedImage[] newImages = new PackedImage[i + 1];
        int[] newSizes = new int[i + 1];
        try {
            // On the first call the arrays are empty, and copying zero elements leaves the new
            // arrays holding only the slot filled below.
            System.arraycopy(keys, 0, newKeys, 0, i);
            System.arraycopy(images, 0, newImages, 0, i);
            System.arraycopy(sizes, 0, newSizes, 0, i);
        } catch (Exception e) {
        }

        keys = newKeys;
        images = newImages;
        sizes = newSizes;

        keys[i] = path.toUpperCase().trim();
        sizes[i] = size;
        images[i] = new PackedImage(path, size, plte, flags);

        return images[i];
    }

    /**
     * A len of 0 stands for b.length and is used with off 0. Reads repeat until one read returns
     * exactly the remaining count or the stream ends; errors are swallowed, leaving the rest of b
     * as it was.
     */
    private static void readFully(InputStream is, byte[] b, int off, int len) {
        try {
            if (len == 0) {
                len = b.length;
            }
            int n;
            while ((n = is.read(b, off, len)) != -1 && n != len) {
                off += n;
                len -= n;
            }
        } catch (Exception e) {
        }
    }
    /**
     * data holds a complete palette chunk (length, type, colours, CRC) that readFrame copies into
     * every frame PNG; mirrored is its scaled copy. Both are filled and cleared within the
     * constructor.
     */
    private byte[] data, mirrored;
    /**
     * Indexed by frame number: offset within the sprite bounds, index read from the file, and the
     * decoded Image, null for empty, discarded or failed frames.
     */
    public int frameCount;
    public short[] frameX, frameY;
    public short[] frameIndex;
    public Image[] frames;
    public int width, height;

    /**
     * Reads the stream in order: 4-byte header, palette chunk, 16-bit little-endian width and
     * height, a one-byte frame count (so at most 255 frames), then each frame record followed by
     * its pixel data. Every failure is swallowed, leaving whatever fields were filled so far.
     */
    public PackedImage(String path, int size, byte[] plte, byte[] flags) {
        InputStream is = null;
        try {
            if (path.endsWith(".png")) {
                frameCount = 1;
                frameX = new short[frameCount];
                frameX[0] = 0;
                frameY = new short[frameCount];
                frameY[0] = 0;
                frames = new Image[frameCount];
                try {
                    frames[0] = Image.createImage(path);
                    width = frames[0].getWidth();
                    height = frames[0].getHeight();
                } catch (Exception e) {
                }
                return;
            }
            // With k as bits 8 to 15 of size this gives 256 - k; for k = 0x40 the scale is 192, so
            // a colour byte of 200 becomes 200 * 192 >> 8 = 150.
            alphaScale = (256 * (256 - (((size & 0xFF00) >> 8)))) / 256;
            is = path.getClass().getResourceAsStream(path);
            byte[] buffer = new byte[4];
            readFully(is, buffer, 0, 0);
            // rejected only when none of the three magic bytes match
            if ((buffer[0] != 0x4A) && (buffer[1] != 0x49) && (buffer[2] != 0x5A)) {
                throw new Exception();
            }
            // Header flag byte: bits 0 and 1 allow horizontal and vertical flips, bit 2 means the
            // file holds no palette, bit 3 selects length-prefixed pixel chunks and bit 4
            // nibble-packed pixels.
            flipX = ((buffer[3] & 0x01) != 0);
            flipY = ((buffer[3] & 0x02) != 0);
            sizedChunks = ((buffer[3] & 0x08) != 0);
            packedNibbles = ((buffer[3] & 0x10) != 0);
            boolean noData = ((buffer[3] & 0x04) != 0);

            if (plte == null) {
                if (!noData) {
                    // A count byte of 0 means 256 colours; the buffer is 8 bytes of chunk length
                    // and type, three bytes per colour and a 4-byte CRC, read whole from the
                    // stream.
                    int pal = is.read();
                    if (pal == 0) {
                        pal = 256;
                    }
                    data = new byte[8 + (pal * 3) + 4];
                    readFully(is, data, 0, 0);
                }
            } else {
                // A caller palette replaces the file's: the chunk is built here with length, type,
                // entries and a CRC over type plus entries, and the file's own palette, if
                // present, is skipped using the same size formula.
                data = new byte[8 + plte.length + 4];
                writeInt(data, 0, plte.length);
                data[4] = 0x50;
                data[5] = 0x4C;
                data[6] = 0x54;
                data[7] = 0x45;
                System.arraycopy(plte, 0, data, 8, plte.length);
                writeInt(data, 8 + plte.length, crc32(data, 4, 8 + plte.length));

                if (!noData) {
                    int pal = is.read();
                    is.skip(8 + ((pal == 0 ? 256 : pal) * 3) + 4);
                }
            }

            width = is.read() & 0xFF;
            width += (is.read() & 0xFF) << 8;
            height = is.read() & 0xFF;
            height += (is.read() & 0xFF) << 8;

            frameCount = is.read() & 0xFF;
            frameX = new short[frameCount];
            frameY = new short[frameCount];
            frameIndex = new short[frameCount];
            frames = new Image[frameCount];

            // With bit 0x40 of size, each palette byte between the 8-byte header and the CRC is
            // scaled by alphaScale and clamped to 255, then the CRC is recomputed so the copy
            // stays a valid chunk.
            if ((size & 0x00000040) != 0) {
                mirrored = new byte[data.length];
                System.arraycopy(data, 0, mirrored, 0, data.length);

                int p = mirrored.length - 12;
                int col;

                for (int i = 0; i < p; i++) {
                    col = (mirrored[i + 8] & 0xFF) * alphaScale;
                    col = col >> 8;
                    if (col > 0xFF) {
                        col = 0xFF;
                    }
                    mirrored[i + 8] = (byte) (col);
                }
                writeInt(mirrored, 8 + p, crc32(mirrored, 4, 8 + p));
            }


            int frameWidth, frameHeight, f;
            short flg;
            for (int i = 0; i < frameCount; i++) {
                // Each record holds x, y, width and height as 16-bit little-endian; a frame with
                // zero width or height stops there and keeps a null Image.
                frameX[i] = (short) (is.read() & 0xFF);
                frameX[i] += (short) ((is.read() & 0xFF) << 8);
                frameY[i] = (short) (is.read() & 0xFF);
                frameY[i] += (short) ((is.read() & 0xFF) << 8);
                frameWidth = (is.read() & 0xFF) + ((is.read() & 0xFF) << 8);
                frameHeight = (is.read() & 0xFF) + ((is.read() & 0xFF) << 8);

                if ((frameWidth > 0) && (frameHeight > 0)) {
                    frameIndex[i] = (short) (is.read() & 0xFF);
                    frameIndex[i] += (short) ((is.read() & 0xFF) << 8);
                    f = size;
                    // f starts from size so the frame inherits its flip and palette bits; the
                    // opaque bit adds 0x04.
                    flg = (short) ((short) (is.read() & 0xFF) + (short) ((is.read() & 0xFF) << 8));
                    if ((flg & opaqueFlag) != 0) {
                        f |= 0x00000004;
                    }

                    // A reused frame reads one byte naming an earlier frame and shares its Image,
                    // reading no pixel data and leaving its offsets unflipped.
                    if ((flg & reuseFlag) != 0) {
                        f = is.read() & 0xFF;
                        frames[i] = frames[f];
                    } else {
                        // When flags lists frame numbers, unlisted frames are still read so the
                        // stream stays aligned, then dropped; a null flags keeps every frame.
                        boolean keep = false;
                        if (flags != null) {
                            for (int j = 0; j < flags.length; j++) {
                                if (flags[j] == i) {
                                    keep = true;
                                    break;
                                }
                            }
                        } else {
                            keep = true;
                        }
                        frames[i] = readFrame(is, frameWidth, frameHeight, plte, f);
                        if (!keep) {
                            frames[i] = null;
                        }
                        // A flipped frame's offset is mirrored within the sprite: width 100, x 10
                        // and frame width 20 give x 70.
                        if (flipX && (size & 0x00000001) != 0) {
                            frameX[i] = (short) (width - frameX[i] - frameWidth);
                        }
                        if (flipY && (size & 0x00000002) != 0) {
                            frameY[i] = (short) (height - frameY[i] - frameHeight);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            if (is != null) is.close();
        } catch (Exception e) {
        }
        // readFrame needs data, so calling it after construction hits the null and returns null.
        data = null;
        mirrored = null;
    }

    /**
     * Big-endian, as PNG lengths and CRCs require.
     */
    private void writeInt(byte[] buffer, int offset, int data) {
        buffer[offset++] = (byte) (data >> 24);
        buffer[offset++] = (byte) (data >> 16);
        buffer[offset++] = (byte) (data >> 8);
        buffer[offset] = (byte) (data);
    }

    /**
     * CRC-32 with the reflected polynomial, table rebuilt on each call. len acts as an end index,
     * not a count: callers pass the offset just past the last byte, so the IHDR CRC covers from
     * its type at p up to off.
     */
    public static final int crc32(byte[] bytes, int off, int len) {
        long[] crcTable = new long[256];
        long crc;
        for (int n = 0; n < 256; n++) {
            crc = n;
            for (int i = 7; i >= 0; i--) {
                crc = (crc & 1) == 0 ? (crc >> 1) : (0xedb88320L ^ (crc >> 1));
            }
            crcTable[n] = crc;
        }
        crc = 0xffffffffL;
        for (int n = off; n < len; n++) {
            crc = crcTable[(int) ((crc ^ bytes[n]) & 0xFFL)] ^ (crc >> 8);
        }

        return (int) (crc ^ 0xffffffffL);
    }
    private static byte[] scratch = new byte[4];

    /**
     * Builds a complete PNG in memory and decodes it. count starts as the exact byte size: 33
     * covers signature and IHDR chunk, the sized path adds 24 bytes of IDAT and IEND framing
     * around the chunk body, and the raw path adds 35 around the h*(w+1) pixel bytes for zlib
     * header, stored block header, Adler-32, CRC and IEND.
     */
    public final Image readFrame(InputStream is, int width, int height, byte[] plte, int flag) {
        Image frame = null;

        try {
            int chunkLength = 0;
            int count;
            if (sizedChunks) {
                readFully(is, scratch, 0, 0);
                chunkLength =
                        ((scratch[3] & 0xff) << 0) | ((scratch[2] & 0xff) << 8) | ((scratch[1] & 0xff) << 16) | ((scratch[0] & 0xff) << 32);
                count = 33 + data.length + 4 + 4 + chunkLength + 4 + 4 + 4 + 4;
            } else {
                count = 33 + data.length + 4 + 4 + 7 + (height * (width + 1)) + 4 + 4 + 4 + 4 + 4;
            }
            // Non-opaque frames get a 13-byte tRNS chunk with one entry; flag 0x20 widens it to
            // one entry per palette colour.
            if ((flag & 0x00000004) == 0) {
                count += 13;
            }

            // Colour count from chunk size: a 16-colour chunk is 60 bytes, and (60 - 12) / 3 = 16.
            int pal = (data.length - 12) / 3;

            if ((flag & 0x00000020) != 0) {
                count += pal - 1;
            }

            byte[] buffer = new byte[count];
            int off = 0;

            buffer[off++] = (byte) 0x89;
            buffer[off++] = (byte) 0x50;
            buffer[off++] = (byte) 0x4E;
            buffer[off++] = (byte) 0x47;
            buffer[off++] = (byte) 0x0D;
            buffer[off++] = (byte) 0x0A;
            buffer[off++] = (byte) 0x1A;
            buffer[off++] = (byte) 0x0A;

            writeInt(buffer, off, 13);
            off += 4;
            int p = off;
            // IHDR chunk
            buffer[off++] = (byte) 0x49;
            buffer[off++] = (byte) 0x48;
            buffer[off++] = (byte) 0x44;
            buffer[off++] = (byte) 0x52;
            writeInt(buffer, off, width);
            off += 4;
            writeInt(buffer, off, height);
            off += 4;
            buffer[off++] = (byte) 0x08;  // 8-bit palettised
            buffer[off++] = (byte) 0x03;
            buffer[off++] = (byte) 0x00; // compression
            buffer[off++] = (byte) 0x00; // filter
            buffer[off++] = (byte) 0x00; // interlace
            writeInt(buffer, off, crc32(buffer, p, off));
            off += 4;

            // Both buffers have the same length, so off advances by data.length either way.
            if ((flag & 0x00000040) != 0) {
                System.arraycopy(mirrored, 0, buffer, off, mirrored.length);
            } else {
                System.arraycopy(data, 0, buffer, off, data.length);
            }
            off += data.length;

            if ((flag & 0x00000004) == 0) {
                if ((flag & 0x00000020) != 0) {
                    writeInt(buffer, off, pal);
                } else {
                    writeInt(buffer, off, 1);
                }
                off += 4;
                p = off;
                // tRNS chunk
                buffer[off++] = (byte) 0x74;
                buffer[off++] = (byte) 0x52;
                buffer[off++] = (byte) 0x4E;
                buffer[off++] = (byte) 0x53;
                buffer[off++] = (byte) 0x00;
                if ((flag & 0x00000020) != 0) {
                    // Entries after the zero at index 0 take fillByte, and the CRC is computed
                    // here because the chunk length varies with the palette.
                    for (int i = pal - 1; i >= 1; i--) {
                        buffer[off++] = (byte) (fillByte);
                    }
                    writeInt(buffer, off, crc32(buffer, p, off));
                } else {
                    writeInt(buffer, off, 0x40E6D866);
                }
                off += 4;
            }

            // Length-prefixed mode copies the compressed IDAT body and its CRC straight from the
            // stream.
            if (sizedChunks) {
                writeInt(buffer, off, chunkLength);
                off += 4;
                // IDAT chunk
                buffer[off++] = (byte) 0x49;
                buffer[off++] = (byte) 0x44;
                buffer[off++] = (byte) 0x41;
                buffer[off++] = (byte) 0x54;
                readFully(is, buffer, off, chunkLength + 4);
                off += chunkLength + 4;
            } else {
                // Raw mode wraps the file's uncompressed rows, each a filter byte plus width
                // indices, in one final stored DEFLATE block whose 16-bit length caps (w+1)*h at
                // 65535; a 31 by 40 frame gives 1280, written low byte first, then its ones'
                // complement.
                writeInt(buffer, off, 7 + (height * (width + 1)) + 4);
                off += 4;
                // IDAT chunk
                buffer[off++] = (byte) 0x49;
                buffer[off++] = (byte) 0x44;
                buffer[off++] = (byte) 0x41;
                buffer[off++] = (byte) 0x54;
                buffer[off++] = (byte) 0x78; // DEFLATE header
                buffer[off++] = (byte) 0xDA;
                buffer[off++] = (byte) 0x01;
                buffer[off++] = (byte) ((((width + 1) * height) & 0xFF)); // stored block header
                buffer[off++] = (byte) (((((width + 1) * height) >> 8) & 0xFF));
                buffer[off++] = (byte) (((0xFFFF - ((width + 1) * height)) & 0xFF));
                buffer[off++] = (byte) ((((0xFFFF - ((width + 1) * height)) >> 8) & 0xFF));
                // Packed bytes are read into the first half and expanded backwards from the end so
                // none is overwritten before it is read, high nibble first. With an odd pixel
                // count the extra nibble lands in the Adler-32 slot, which the read below
                // overwrites.
                if (packedNibbles) {
                    p = (((width + 1) * height) + 1) / 2;

                    readFully(is, buffer, off, p);

                    int a = off + p - 1;
                    int b = off + (p * 2) - 1;
                    for (int i = p - 1; i >= 0; i--) {
                        byte d = buffer[a--];
                        buffer[b--] = (byte) (d & 0x0f);
                        buffer[b--] = (byte) ((d >> 4) & 0x0f);
                    }
                } else {
                    readFully(is, buffer, off, (width + 1) * height);
                }

                count = 0;

                // Reverses each row's width bytes, skipping the row's leading filter byte.
                if (flipX && ((flag & 0x00000001) != 0)) {
                    p = off + 1;
                    for (int i = 0; i < height; i++) {
                        int a = p;
                        int b = p + (width - 1);

                        for (int j = 0; j < width / 2; j++) {
                            byte d = buffer[a];
                            buffer[a++] = buffer[b];
                            buffer[b--] = d;
                        }
                        p += width + 1;
                    }
                    count += 8;
                }

                // Swaps rows top with bottom, leaving filter bytes in place.
                if (flipY && ((flag & 0x00000002) != 0)) {
                    p = off + 1;
                    int y = off + 1 + ((height - 1) * (width + 1));
                    for (int i = 0; i < height / 2; i++) {
                        int a = p;
                        int b = y;

                        for (int j = 0; j < width; j++) {
                            byte d = buffer[a];
                            buffer[a++] = buffer[b];
                            buffer[b++] = d;
                        }
                        p += width + 1;
                        y -= width + 1;
                    }
                    count += flipX ? 16 : 8;
                }


                off += (width + 1) * height;

                // The stream stores an 8-byte Adler-32 and IDAT CRC pair per orientation it
                // allows, in order unflipped, X, Y, XY. count (0, 8, 8 or 16, or 24) skips to the
                // pair for the flips applied, which is read into place, and the rest are skipped;
                // with both allowed and only X applied: skip 8, read 8, skip 16.
                for (int i = 0; i < count; i++) {
                    is.read();
                }

                readFully(is, buffer, off, 4);
                off += 4;

                readFully(is, buffer, off, 4);
                off += 4;

                count = ((((((0 + (flipX ? 8 : 0)) + (flipY ? 8 : 0)) + ((flipX && flipY) ? 8 : 0)) - count)));
                while (count-- > 0) {
                    is.read();
                }
            }
            writeInt(buffer, off, 0);
            off += 4;
            // IEND chunk
            buffer[off++] = (byte) 0x49;
            buffer[off++] = (byte) 0x45;
            buffer[off++] = (byte) 0x4E;
            buffer[off++] = (byte) 0x44;
            writeInt(buffer, off, 0xae426082);
            off += 4;

            // Any exception, including a PNG the platform rejects, leaves frame null.
            frame = Image.createImage(buffer, 0, buffer.length);
        } catch (Exception e) {
        }
        return frame;
    }
    private static int offsetX, offsetY;

    /**
     * Adds the frame's stored offset to the position; anchor 20 is Graphics.TOP | Graphics.LEFT.
     * An index outside the frame arrays throws.
     */
    public final void draw(Graphics g, int index, int x, int y) {
        // A file that failed to load leaves frames null, which draws nothing, like a null frame.
        Image frame = frames == null ? null : frames[index];

        if (frame != null) {
            offsetX = frameX[index];
            offsetY = frameY[index];
            g.drawImage(frame, x + offsetX, y + offsetY, 20);
        }
    }
}
