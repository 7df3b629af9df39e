/*
 * Shows a "+value" popup that drifts upward and darkens to black, clearing alive once its lifetime
 * ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FloatingText {
    public int alive;
    public int x;
    public int y;
    public int startTime;
    public int value;

    // positions are kept in 24.8 fixed point
    public final void start(int x, int y, int value) {
        this.startTime = PuzzleGame.elapsed;
        this.x = x << 8;
        this.y = y << 8;
        this.value = value;
        this.alive = 1;
    }

    // rises and fades out, expiring after 512 ticks
    public final void draw(Graphics g) {
        int dt = PuzzleGame.elapsed - this.startTime;
        if(dt >= 512) {
            this.alive = 0;
            return;
        }
        // Subtracting dt*8 in 24.8 units lifts the text dt/32 pixels, so it rises 16 pixels by
        // tick 512.
        int y = this.y - dt * 8;
        // Brightness falls from 255 at dt 0 to 0 at dt 511, so it never goes negative.
        int color = 255 - dt / 2;
        g.setColor(color, color, color);
        g.drawString("+" + value, this.x >> 8, y >> 8, 20);
    }
}
