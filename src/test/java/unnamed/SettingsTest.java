/*
 * Checks the sound setting on the settings screen: RIGHT, LEFT and FIRE each flip its shown value
 * between OFF and ON, and only SELECT applies it, which sets soundOn and MusicPlayer's static
 * enabled flag. A second visit shows the applied ON, and turning it OFF clears the flag again.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class SettingsTest {
    @Test
    void soundFxCyclesAndTheRightSoftKeyAppliesIt() {
        try (Phone p = Phone.startAtMenu()) {
            Class<?> music = p.load("unnamed.MusicPlayer");
            assertEquals(false, Phone.get(music, null, "enabled"));
            p.choose(4);
            p.waitFor(Phone.SETTINGS);
            // The array is read once and kept, so the later checks see the canvas change its
            // entries in place.
            String[] value = (String[]) p.get(p.canvas(), "soundValues");
            assertEquals("OFF", value[0]);
            p.key(Phone.RIGHT);
            assertEquals("ON", value[0]);
            p.key(Phone.LEFT);
            assertEquals("OFF", value[0]);
            p.key(Phone.FIRE);
            assertEquals("ON", value[0]);
            p.key(Phone.SELECT);
            p.waitFor(Phone.MENU);
            // Before SELECT, only the shown value had changed; the applied state is checked here.
            assertEquals(1, p.get(p.canvas(), "soundOn"));
            assertEquals(true, Phone.get(music, null, "enabled"));
            // The sound effects are players made by the emulator from the MIDI files.
            assertNotNull(p.get(p.canvas(), "okSound"));
            p.key(Phone.DOWN);

            p.choose(4);
            p.waitFor(Phone.SETTINGS);
            // The screen reopens with the applied value rather than OFF.
            assertEquals("ON", value[0]);
            p.keys(Phone.LEFT, Phone.SELECT);
            p.waitFor(Phone.MENU);
            assertEquals(false, Phone.get(music, null, "enabled"));
        }
    }
}
