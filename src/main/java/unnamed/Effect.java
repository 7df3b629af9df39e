/*
 * A short animation at a fixed point; start arms it, and draw shows it until 32 ticks of the
 * game's elapsed counter have passed, then clears active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Effect {
    public int frame;
    public int x;
    public int y;
    public int active;
    public int startTick;

    public Effect() {
        super();
    }

    public final void start(int px, int py, int frameNum) {
        startTick = PuzzleGame.elapsed;
        x = px << 8;
        y = py << 8;
        frame = frameNum;
        active = 1;
    }

    public final void draw(Graphics g) {
        int t = PuzzleGame.elapsed - startTick;
        if (t >= 32) {
            active = 0;
            return;
        }
        // The age 0..31 maps to frames 12..16: at t = 31, (31*5)>>5 = 4, so frame 16.
        int off = (t * 5) >> 5;
        off = off + 12;
        PuzzleGame.tileImages[frame].draw(g, off, x >> 8, y >> 8);
    }
}
