/*
 * Animates one tile falling or sliding from a start pixel position to a target cell, then hands it
 * back to the shared board. activate stores both positions in 8.8 fixed point together with the
 * start tick from PuzzleGame.elapsed. Each draw call works out the offset from the ticks since
 * then, and on arrival it writes colorIndex into PuzzleGame.board and clears active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MovingTile
{
    public int active;
    public int fromX;
    public int fromY;
    public int toX;
    public int toY;
    public int startTime;
    public int column;
    public int row;
    public int colorIndex;
    
    public final void activate(int posX, int posY, int endX, int endY, int color, int targetColumn, int targetRow)
    {
        
        startTime = PuzzleGame.elapsed;
        fromX = posX <<8;
        fromY = posY <<8;
        toY = endY <<8;
        toX = endX <<8;
        column = targetColumn;
        row = targetRow;
        colorIndex = color;
        active = 1;
        
    }
    
    
    
    public final void draw(Graphics g)
    {
        int age = PuzzleGame.elapsed-startTime;
        int t = age;
        t+=10;
        t*=t;
        // The offset grows with the square of (age + 10) ticks, scaled by PuzzleGame.scale, so the
        // tile speeds up: at scale 256, an age of 22 gives 32*32 = 1024, which is 4 pixels.
        t = (t*PuzzleGame.scale)>>8;
        int drawX = 0;
        int drawY = 0;
        
        if (toX > fromX)
        {
        
            drawX = fromX+t;
            if (drawX > toX)
            {
                drawX = toX;
                
            }
        }
        else
        {
            drawX = fromX-t;
            if (drawX < toX)
            {
                drawX = toX;
            }
        }
        
        // y only ever moves down and is capped at toY, so a target at or above the start row is
        // reached at once and only x slides.
        drawY = fromY+t;
        if (drawY > toY)
        {
            drawY = toY;
        }
        
        
                    
        // Nothing is drawn on the landing frame; from then on the board cell, drawn by PuzzleGame,
        // shows the tile.
        if ((drawX == toX) && (drawY == toY))
        {
            PuzzleGame.board[column][row]  = colorIndex;
            
            active = 0;
        }
        else
        {
            // Steps through ten animation frames, one every 8 ticks.
            t = (age >> 3) % 10;
            
            
            
            PuzzleGame.tileImages[colorIndex].draw(g, t,(drawX >> 8), (drawY >> 8));
            
        }
        
    }
    
    
}
