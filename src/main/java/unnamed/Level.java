package unnamed;

/**
 * Level data handed to a game; GameCanvas clears it when a game ends or a level is fetched.
 */
public final class Level {
    public static boolean enabled = false;
    public static String data = null;
    public static boolean loaded = false;
}
