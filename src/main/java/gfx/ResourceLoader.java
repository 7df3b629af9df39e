/*
 * Loads raw bytes and images from the application's resources and keeps single-record byte blobs
 * in the MIDP record store. Images pass through a static cache keyed by file name without its
 * leading slash; loadImage reads bytes through readResource and readAll and wraps them in a
 * SpriteImage. The byte and record methods swallow their exceptions and report failure as null,
 * which loadImage turns into an empty SpriteImage.
 */
package gfx;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ResourceLoader {
        /**
         * Shared by all callers; entries are only ever replaced, when loadImage runs with force
         * set, never removed.
         */
        private static Hashtable cache = new Hashtable();

        public static final SpriteImage loadImage(final String fn, final boolean force) {
                String cacheKey = fn;
                // Example: "/hero" and "hero" both become key "hero"; a lone "/" stays as it is
                // because the test needs two characters.
                if (fn.length() > 1 && fn.charAt(0) == '/')
                        cacheKey = fn.substring(1);
                SpriteImage res = (SpriteImage) cache.get(cacheKey);
                // force skips the cached image, reloads the file and overwrites the entry.
                if (res != null && force == false)
                        return res;
                // The file is read with the name as passed, slash included; only the cache key is
                // stripped. A missing or unreadable file gives the empty image.
                byte[] arr = readResource(fn + ".png");
                res = arr == null ? new SpriteImage() : new SpriteImage(arr);
                cache.put(cacheKey, res);
                return res;
        }

        public static final byte[] readResource(final String fn) {
                try {
                        final InputStream is = fn.getClass().getResourceAsStream(fn);
                        // A missing resource is logged and gives null; read errors reach the catch
                        // and give null too.
                        if (is == null) {
                                System.out.println("File not found! (" + fn + ")");
                                return null;
                        }
                        byte[] arr = readAll(is);
                        is.close();
                        return arr;
                }
                catch (Exception e) {}
                return null;
        }

        public static final byte[] readAll(final InputStream is) {
                try {
                        byte[] res = new byte[0];
                        final byte[] buffer = new byte[1024];
                        int b;
                        // read reports how many bytes it filled, so only b bytes are appended,
                        // each chunk copying the whole result into an array b bytes longer. An
                        // empty stream yields a zero-length array, not null.
                        while ( (b = is.read(buffer)) != -1) {
                                byte[] newres = new byte[res.length + b];
                                System.arraycopy(res, 0, newres, 0, res.length);
                                System.arraycopy(buffer, 0, newres, res.length, b);
                                res = newres;
                        }
                        return res;
                }
                catch (Exception e) { }
                return null;
        }

        public static final void saveRecord(final String name, final byte[] data) {
                try {
                        // Deleting first leaves the new store holding just this one record, which
                        // is what loadRecord reads back; deletion throws when no store exists, and
                        // that is ignored.
                        RecordStore.deleteRecordStore(name);
                }
                catch (Exception e) {}

                try {
                        RecordStore rs = RecordStore.openRecordStore(name, true);
                        try {
                                rs.addRecord(data, 0, data.length);
                        }
                        finally {
                                // Closing in finally releases the store even when addRecord
                                // throws; that failure is then dropped by the outer catch.
                                rs.closeRecordStore();
                        }
                }
                catch (Exception e) {}
        }

        public static final byte[] loadRecord(final String name) {
                byte data[] = null;

                try {
                        // With false a missing store throws instead of being created, so the catch
                        // leaves data null.
                        RecordStore rs = RecordStore.openRecordStore(name, false);
                        RecordEnumeration re = null;
                        try {
                                re = rs.enumerateRecords(null, null, false);
                                // Only the first enumerated record is returned; an empty store
                                // leaves data null.
                                if (re.hasNextElement()) {
                                        data = rs.getRecord(re.nextRecordId());
                                }
                        }
                        finally {
                                if (re != null) re.destroy();
                                rs.closeRecordStore();
                        }
                }
                catch (Exception e) {}

                return data;
        }
}
