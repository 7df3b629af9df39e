/*
 * Plays MIDI resources one at a time through MMAPI players that are created once per name and
 * cached. A caller gets a player from play and hands it to startPlayer. If another player is
 * running, the new one is queued and the running one stopped, and playerUpdate starts the queued
 * one when the stop event arrives. Looping is done by restarting the player at each end of media,
 * not through the loop count, and nothing plays unless enabled is set.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MusicPlayer implements PlayerListener {
    private static MusicPlayer instance = null;
    public static boolean enabled = false;
    private Player currentPlayer = null;
    private Player pendingPlayer = null;
    private int pendingLoops;
    /**
     * Set to the current player when it should repeat; stop clears it so a stopped track does not
     * restart.
     */
    public Object loopPlayer = null;
    /**
     * players and names are parallel arrays, each grown by one for a new track; index i of each
     * belongs together.
     */
    private Player[] players = new Player[0];
    private String[] names = new String[0];

    private MusicPlayer() {
        super();
        currentPlayer = null;
        pendingPlayer = null;
        loopPlayer = null;
        players = new Player[0];
        names = new String[0];
    }

    public static final MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    public static final void setEnabled(boolean value) {
        enabled = value;
    }

    private Player findPlayer(String name) {
        for (int i = 0; i < names.length; i++) {
            if (name.compareTo(names[i]) == 0) {
                return players[i];
            }
        }
        return null;
    }

    private void addPlayer(String name, Player p) {
        int oldLen = players.length;
        int newLen = oldLen + 1;
        Player[] newPlayers = new Player[newLen];
        String[] newNames = new String[newLen];
        System.arraycopy(players, 0, newPlayers, 0, oldLen);
        System.arraycopy(names, 0, newNames, 0, oldLen);
        players = newPlayers;
        names = newNames;
        players[oldLen] = p;
        names[oldLen] = name;
    }

    /**
     * Returns the cached player for name. Otherwise it loads name + ".mid" as MIDI, registers this
     * as listener and prefetches the player before caching it; any failure returns null and caches
     * nothing.
     */
    public final Object play(String name) {
        Player p;
        try {
            p = findPlayer(name);
            if (p == null) {
                p = Manager.createPlayer(
                    Runtime.getRuntime().getClass().getResourceAsStream(name + ".mid"),
                    "audio/midi");
                p.addPlayerListener(this);
                p.realize();
                p.prefetch();
                addPlayer(name, p);
            }
            return p;
        } catch (Exception e) {
        }
        return null;
    }

    public final synchronized void startPlayer(Object obj, int loops) {
        try {
            if (enabled) {
                // Starting from time 0 with a loop count of 1 plays the track once; a loops value
                // of zero or less marks it for restart by playerUpdate.
                if (currentPlayer == null) {
                    pendingPlayer = null;
                    ((Player) obj).setLoopCount(1);
                    ((Player) obj).setMediaTime(0);
                    ((Player) obj).start();
                    loopPlayer = null;
                    if (loops <= 0) {
                        loopPlayer = obj;
                    }
                    currentPlayer = (Player) obj;
                } else {
                    // Only the latest queued request is kept; the stopped event then starts it
                    // with its own loops value.
                    pendingPlayer = (Player) obj;
                    pendingLoops = loops;
                    stop();
                }
            }
        } catch (Exception e) {
        }
    }

    public final void stop() {
        if (currentPlayer != null) {
            try {
                currentPlayer.stop();
                loopPlayer = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the player's event thread and calls startPlayer while holding this monitor, which
     * the same thread may reenter. Events are matched by reference against literals equal to the
     * PlayerListener constants.
     */
    public final synchronized void playerUpdate(Player player, String event, Object data) {
        if (event == "closed" || event == "endOfMedia" || event == "stopped" || event == "error") {
            currentPlayer = null;
            // A looping track restarts only at end of media and only when nothing is queued;
            // otherwise a queued player is started.
            if (loopPlayer != null && event == "endOfMedia" && pendingPlayer == null) {
                startPlayer(loopPlayer, 0);
            } else if (pendingPlayer != null) {
                startPlayer(pendingPlayer, pendingLoops);
            }
        }
    }
}
