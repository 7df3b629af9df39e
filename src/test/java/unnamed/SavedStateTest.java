/*
 * Checks that settings and counts outlive a restart in MicroEmulator's file record store. The
 * first run turns sound on, plays a game that scores 12 and returns to the menu. The second run
 * reads back gamesPlayed, soundOn, MusicPlayer's enabled flag and the hiscore list.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.jupiter.api.Test;

class SavedStateTest {
    /** MicroEmulator's file record stores, under the user.home that the build sets. */
    static void clearFileStores() throws IOException {
        File dir = new File(System.getProperty("user.home"), ".microemulator");
        if (dir.exists()) {
            // Walking in reverse order deletes each file before the folder that holds it, since a
            // folder must be empty before it can be deleted.
            Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    @Test
    void soundGamesPlayedAndAHiscoreSurviveARestart() throws IOException {
        // Clearing the store first keeps records from earlier runs out of the counts checked
        // below.
        clearFileStores();
        // "--rms file" selects the file-based store, so records survive from one Phone run to the
        // next.
        try (Phone p = Phone.startAtMenu("--rms", "file")) {
            p.choose(4);
            p.waitFor(Phone.SETTINGS);
            p.keys(Phone.RIGHT, Phone.SELECT);
            p.waitFor(Phone.MENU);
            Object game = p.play();
            p.scoreTwelveAndGameOver(game);
            assertEquals(12, p.get(game, "score"));
            p.key(Phone.FIRE);
            p.waitFor(Phone.MENU);
        }
        try (Phone p = Phone.startAtMenu("--rms", "file")) {
            Object c = p.canvas();
            assertEquals(1, p.get(c, "gamesPlayed"));
            assertEquals(1, p.get(c, "soundOn"));
            assertEquals(true, Phone.get(p.load("unnamed.MusicPlayer"), null, "enabled"));
            p.choose(1);
            p.waitFor(Phone.HISCORES);
            String text = p.text();
            // The new score of 12 takes tenth place, below an entry of 20, and each entry ends in
            // "^^".
            assertTrue(text.endsWith("9) - 20 ^^10) - 12 ^^"), text);
        }
    }
}
