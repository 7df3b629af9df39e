/*
 * Checks two drawing rules: edge spans that lie wholly outside the clip bounds leave a blank image
 * untouched, and PackedImage skips a file's own 256-colour palette when the caller supplies one.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;
import org.microemu.app.classloader.MIDletClassLoader;

class DrawingRulesTest {
    @Test
    void aSpanWhollyOutsideTheBoundsDrawsNothing() throws Exception {
        try (Phone p = Phone.startAtMenu()) {
            // The renderer is loaded through the MIDlet's class loader because the game's classes
            // are visible only there.
            Object renderer = p.load("unnamed.EdgeSpanRenderer").getConstructor(int.class).newInstance(4);
            p.set(renderer.getClass(), "drawOutline", true);
            // prev and next link the four corners into a ring: corner 0's previous is 3 and its
            // next is 1, and so on around.
            int[] prev = {3, 0, 1, 2};
            int[] next = {1, 2, 3, 0};
            Image image = Image.createImage(20, 10);
            // A black square left of the x bounds 10-20, then one above the y bounds 5-10 drawn by columns.
            p.call(renderer, "drawSpans", image.getGraphics(), 4, new int[] {256, 1024, 1024, 256},
                    new int[] {512, 512, 2048, 2048}, prev, next, 10 << 8, 0, 20 << 8, 10 << 8, 0, 0, 0);
            p.call(renderer, "drawSpans", image.getGraphics(), 4, new int[] {512, 2048, 2048, 512},
                    new int[] {256, 256, 768, 768}, prev, next, 0, 5 << 8, 20 << 8, 10 << 8, 0, 0, 1);
            // A new mutable image starts white, so every pixel must still be white; the mask drops
            // the alpha byte.
            int[] rgb = new int[200];
            image.getRGB(rgb, 0, 20, 0, 0, 20, 10);
            for (int i = 0; i < rgb.length; i++) assertEquals(0xffffff, rgb[i] & 0xffffff, "pixel " + i);
        }
    }

    @Test
    void aFileOf256ColoursWithAPaletteGivenSkipsItsOwn() throws Exception {
        File dir = Files.createTempDirectory("art").toFile();
        // The header, the 768 palette bytes and four more bytes come first; only the first and
        // third of the last five bytes are set below.
        byte[] file = new byte[4 + 1 + 8 + 256 * 3 + 4 + 5];
        file[0] = 'J';
        file[1] = 'I';
        file[2] = 'Z';
        int size = 4 + 1 + 8 + 256 * 3 + 4;
        file[size] = 3;
        file[size + 2] = 2;
        Files.write(new File(dir, "colours256.bin").toPath(), file);
        try (Phone p = Phone.startAtMenu()) {
            ((MIDletClassLoader) p.midlet.getClass().getClassLoader()).addURL(dir.toURI().toURL());
            Object image = p.load("sprite.packed.PackedImage")
                    .getMethod("open", String.class, int.class, byte[].class, byte[].class)
                    .invoke(null, "/colours256.bin", 0, null, new byte[3 * 256]);
            // Width 3 and height 2 come back only if the reader skipped the file's palette to
            // reach the bytes written at offset size.
            assertEquals(3, p.get(image, "width"));
            assertEquals(2, p.get(image, "height"));
        }
    }
}
