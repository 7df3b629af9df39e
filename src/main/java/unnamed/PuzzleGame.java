/*
 * Runs a game on a 10 by 15 board where groups of same-colour tiles are removed, driven frame by
 * frame through render. Each render call advances a tick clock (256 ticks per second), applies any
 * state change queued by requestState, then draws according to state: 1 loads assets and deals the
 * board, 4 and 5 show READY and GO, 2 is play and 3 is game over. A tap or select key first
 * flood-fills a group into marked, and selecting a marked cell removes that group, scores it and
 * packs the rest down and left through MovingTile animations. MovingTile shares the static board,
 * elapsed, scale and tileImages, and writes each colour back when it lands.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import sprite.packed.PackedImage;

public final class PuzzleGame
{
    public static PuzzleGame instance;
    public static PackedImage[] tileImages;
    PackedImage floorTile;
    public final int maxDelta = 128; /* largest frame time step taken into account */
    /**
     * Entries per quarter turn of sineTable; one full turn is 256 entries, since sine masks its
     * index with 255.
     */
    public final int quarterTurn = 64;
    /**
     * Factor applied through mulFixed to each computed sine value before it is stored.
     */
    public final int amplitude = 155;
    /**
     * Holds 256 entries for one turn plus a 64-entry copy of the start at index 256, filled once
     * by buildSineTable in the constructor.
     */
    public static short[] sineTable = new short[320];
    private static Random random;
    private int state = 0;
	private int nextState = 0;
	/**
	 * Set by requestState to 1 + delay and cleared by applyPendingState on the next render call.
	 */
	private int transitionPending = 0;
    /**
     * Value of elapsed when the current state began; drawReadyGo and drawGameOver time their
     * animations from it.
     */
    private int stateStartTick = 0;
    public int cellWidth = 0;
    public int cellHeight = 0;
    /**
     * Indexed [column][row], 10 by 15: 0 to 4 is a colour, -1 is empty and 10 marks a cell
     * reserved for a tile still moving into it.
     */
    public static int[][] board;
    /**
     * 1 for each cell of the group found by the last selectCell, 0 elsewhere.
     */
    int[][] marked;
    FloatingText[] popups;
    Effect[] particles;
    /**
     * 8.8 factor equal to screen height * 256 / 208, so tile fall speed follows the screen height;
     * a 208-pixel screen gives 256.
     */
    public static int scale;
    /**
     * Pool of 150 tiles, one per board cell, reused by spawnTile.
     */
    MovingTile[] tiles;
    /**
     * True when the last updateTiles found no tile in flight; selection and the game-over check
     * wait for it.
     */
    boolean settled;
    /**
     * -1 hides the cursor after a pointer tap; a key press brings it back at column 0.
     */
    int cursorX;
    int cursorY;
    PackedImage cursorImage;
    private Object bonusSound;
    private Object gameOverSound;
    private int floorFrame;
    public boolean gameOver;
    public int score = 0;   
    public int bonus = 0;   
    public int lastScore = 0;
    /**
     * Tick clock at 256 ticks per second, advanced only in render.
     */
    static int elapsed;
    /**
     * Thousandths of a tick left over from the last frame's division.
     */
    private int tickRemainder = 0;
    BitmapFont letterFont;
    /**
     * 256 colours read from /copperbar.bin and handed to EdgeSpanRenderer for the title text.
     */
    int[] copperPalette;
    /**
     * Tick of the last selectCell; drawBoard times the highlight animation of marked cells from
     * it.
     */
    long lastMarkTime;
    PackedTextRenderer titleFont;
    public PuzzleGame(int highScore)
    {
        buildSineTable();
        random = new Random(System.currentTimeMillis());
        instance = this;
        // Queues state 1, so the first render call loads the assets and deals the board.
        requestState(1,0);
    }
    /**
     * Set by input during state 3; render returns -1 once it is true.
     */
    public boolean done = false;
    /**
     * Only queues the change; it takes effect at the start of the next render call, and a second
     * request before then replaces the first.
     */
    private void requestState(int stateId, int delay)
    {
		transitionPending = 1 + delay;
		nextState = stateId;
	}
    
    private void applyPendingState()
    {
		if (transitionPending == 0) return;
		if ((transitionPending & 2) == 0)
        { 
			switch(state)
            {
			}
		}
		// The new state's start tick is this frame's clock, because render advances elapsed before
		// calling here.
		state = nextState;
		nextState = 0;
		stateStartTick = elapsed;
		// Entry actions run unless bit 4 of the pending value is set; requestState with delay 0
		// stores 1, so they run.
		if ((transitionPending & 4) == 0)
		{
			transitionPending = 0;
			switch(state)
            {
			 case 1:
                // The objects returned here are later passed to startPlayer by spawnPopup and on
                // entering state 3.
                bonusSound = MusicPlayer.getInstance().play("/bonus");     
                gameOverSound = MusicPlayer.getInstance().play("/gameover");
			 break;
             case 3:
                MusicPlayer.getInstance().stop();
                MusicPlayer.getInstance().startPlayer(gameOverSound, 1);
             break;
            }
		}
		transitionPending = 0;
	}
    
    public final int render(Graphics g, int dt, int deltaMs)
    {
        // Frame time is capped at 128 ms, so one frame adds at most 32 ticks and a stall cannot
        // skip animation. The part of a tick left over carries to the next frame, so frames
        // shorter than 4 ms still move the clock: 40 ms gives 10 ticks and 240 left over.
        if (dt > maxDelta) dt = maxDelta;
        int delta = (dt*256+tickRemainder)/1000;
        tickRemainder = (dt*256+tickRemainder)%1000;
        elapsed+=delta;
        // Runs before drawing, so a state queued during the last frame is drawn from this frame
        // on.
        applyPendingState();
        switch (state)
        {
            
			// Runs for one frame only: it loads images, fonts and the palette, deals a board and
			// queues the READY/GO intro (state 4).
			case 1:

                g.setColor(0x3169A7);
                g.fillRect(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
                tileImages = new PackedImage[5];
                for (int i=0; i<5; i++)
                {
                    String name = "/ball#.bin";
                    StringBuffer b = new StringBuffer(name);
                    // Index 5 is the '#', so the five images load from /balla.bin through
                    // /balle.bin.
                    b.setCharAt(5, ((char)('a'+i)));                    
                    name = b.toString();
                    tileImages[i] = PackedImage.open(name,0,null,null);
                }
                cellWidth = tileImages[0].width;
                cellHeight = tileImages[0].height;
                int cols = 10;
                 int rows = 15;
            int fieldWidth = (GameScreen.screenWidth*16)/16; 
            int fieldHeight = (GameScreen.screenHeight * 14)/16;   
                // The field uses the full width and 14/16 of the height, and each cell takes the
                // smaller share so cells are square: on 240 by 320, 240/10 = 24 and 280/15 = 18,
                // so both become 18.
                cellWidth = (fieldWidth)/cols;
                cellHeight = (fieldHeight)/rows;
                if (cellWidth > cellHeight)
                {
                    cellWidth = cellHeight;
                }
                else
                {
                    cellHeight = cellWidth;
                }
                 floorTile = PackedImage.open("/tile.bin",0,null,null);             
                 cursorImage = PackedImage.open("/cursor.bin",0,null,null);             
                 letterFont = new BitmapFont("/letter.bin",32);
                 titleFont = new PackedTextRenderer("/arialblack.bin",128);
                 letterFont.letterSpacing = GameScreen.screenWidth/200;

                 copperPalette = new int[256];
                 byte[] copperData = GameScreen.loadResource("/copperbar.bin");
                 for (int i=0; i<256; i++)
                 {
                    // Each palette entry is four little-endian bytes, so the resource needs at
                    // least 1024 bytes.
                    copperPalette[i] = readLittleEndian(copperData, i*4);
                 }
                 EdgeSpanRenderer.palette = copperPalette;
                 EdgeSpanRenderer.paletteOffset = 0;
              // resetGame needs floorTile and the cell size set above, because it picks a floor
              // frame and places tiles in pixels.
              resetGame();
              requestState(4,0);
            break;
            // Play: updateTiles draws the tiles in flight and sets settled before checkGameOver
            // reads it at the end of the frame.
            case 2:  

                g.setColor(0x3169A7);
                g.fillRect(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
                
                drawBackground(g);
                                
                
                
                drawParticles(g);    
                updateTiles(g);
                drawBoard(g);
                drawHud(g);
                drawPopups(g);
                
                drawCursor(g);
                checkGameOver();
            break;
            
            // Game over: the board stays as it is while GAME OVER grows; onKey and
            // onPointerPressed end the game from here.
            case 3:  
                
                g.setColor(0x3169A7);
                g.fillRect(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
                
               drawBackground(g);
                                
                drawParticles(g);
                
                
                
                updateTiles(g);
                
                
                drawBoard(g);
                drawPopups(g);
                
                
                drawHud(g);
                EdgeSpanRenderer.paletteOffset = (elapsed >> 3);
                EdgeSpanRenderer.palette = copperPalette;
                                
                drawGameOver(g);
                
               
            break;             
            // Intro: drawReadyGo queues state 2 when its timeline ends.
            case 4:
            case 5:
                g.setColor(0x3169A7);
                g.fillRect(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
                drawBackground(g);
                
               updateTiles(g);
                
                
                drawBoard(g);
                drawHud(g);
                
                EdgeSpanRenderer.palette = copperPalette;
                EdgeSpanRenderer.paletteOffset = (elapsed >> 3);
                
                drawReadyGo(g);
                
            break;
            default:
            g.setColor(0x000000);
            
            g.fillRect(0,0,GameScreen.screenWidth,GameScreen.screenHeight);
        }
        // -1 tells the caller the game has ended.
        if (done) return -1;
        else
        return 0;
    }
    
    /**
     * Reads bytes offset+3 down to offset, shifting left each time, so the byte at offset ends up
     * lowest: 0x11 0x22 0x33 0x44 gives 0x44332211.
     */
    private int readLittleEndian(byte[] b, int offset)
    {
        int res = 0; 
        for (int i=0; i<4; i++)
        {
            res <<= 8;
            res += (b[offset+(3-i)] & 0x0FF);
        }
        return res;
    }
    
//--------------//    
    public final void onTick (int t) {}
    public final void onSize(int width, int height) {}
//--------------//    
    
    public final void onMessage(int num, String msg) {}
    public final void onCode(int num) {}
    public final void onText(String text) {}
    
    private void drawHud(Graphics g)
    {
        int margin= GameScreen.screenWidth/160;
        // The text sits one twentieth of the screen height plus one line above the bottom edge.
        int posY = GameScreen.screenHeight-GameScreen.screenHeight/20-letterFont.height;
        
       
        // groupSize is 0 or 1 after a removal or a single-cell pick, so the preview shows only for
        // a real group: 3 cells preview 3*2 = 6.
        if (groupSize >= 2)
            letterFont.drawString(g, "SELECT:"+(groupSize*(groupSize-1)),margin,posY,0);
        
        letterFont.drawString(g, "SCORE:"+score,GameScreen.screenWidth-margin,posY,8);
        
    }
    
    private void drawCursor(Graphics g)
    {
        
        if (cursorX == -1) return;
            // Uses the same board origin as drawBoard, with the cursor image centred in its cell.
            int spareWidth = GameScreen.screenWidth - 10*cellWidth;
            int startY = GameScreen.screenHeight/64; 
            int offsetX = (spareWidth)/2+((cellWidth - cursorImage.width)/2);
            int offsetY = startY+((cellHeight - cursorImage.height)/2);
            
            // Blinks between two frames every 64 ticks, a quarter second.
            int frame = (elapsed >> 6)&1;
            cursorImage.draw(g, frame,cursorX*cellWidth+offsetX,cursorY*cellHeight+offsetY);
        
    }
    
    private void resetGame()
    {
        scale = GameScreen.screenHeight;
        scale = (scale * 256 ) / 208;
        
        // nextRandom is never negative, so the modulo gives a valid frame index.
        floorFrame = nextRandom() % (floorTile.frameCount);
        
        cursorY = 0;
        cursorX = 0;
        
        
        // New pools drop every popup, particle and moving tile from an earlier round.
        popups = new FloatingText[16];
        for (int i=0; i<16; i++)
        {
            popups[i] = new FloatingText();
            popups[i].alive = 0;
        }
        particles = new Effect[40];
        for (int i=0; i<40; i++)
        {
            particles[i] = new Effect();
            particles[i].active = 0;
        }
        tiles = new MovingTile[10*15];
        for (int i=0; i<10*15; i++)
        {
            tiles[i] = new MovingTile();
            tiles[i].active = 0;
        }
        board = new int[10][15];
        marked = new int[10][15];  
        settled = false;
        for (int j=14; j>=0; j--)
        {
            for (int i=0; i<10; i++)
            {
                // Every cell starts empty and gets its colour when its tile lands; tile (i, j)
                // starts 15 + i rows above its cell, so columns further right arrive later: column
                // 0's bottom tile starts at row -1 and column 9's at row -10.
                spawnTile(i, j-15-i, i, j, nextRandom() % 5);
                board[i][j] = -1;
                marked[i][j] = 0;
            }
        }
        score =0;
        bonus =0;
    }
    
    private void drawBackground(Graphics g)
    {
        // Scrolls the floor up and left one pixel every 4 ticks, wrapping by one tile, so the
        // start offsets stay between minus one tile size and 0.
        int startX = 0-((elapsed >> 2) % floorTile.width);
        int startY = 0-((elapsed >> 2) % floorTile.height);
        int y = 0;
        for (int j=0; ; j++)
        {
            int x = 0;
            y = 0;
            for (int i=0; ; i++)
            {
                x = startX+i*floorTile.width;
                if (x > GameScreen.screenWidth) break;
                y = startY+j*floorTile.height;
                
                floorTile.draw(g, floorFrame,x,y);
                
            }
            // stop once a row has been drawn below the screen
            if (y > GameScreen.screenHeight) break;
        }
        // Resets the clip to the full screen before the rest of the frame is drawn.
        g.setClip(0,0,GameScreen.screenWidth,GameScreen.screenHeight);   
    }
    
    private void drawBoard(Graphics g)
    {
            int spareWidth = GameScreen.screenWidth - 10*cellWidth;
            int startY = GameScreen.screenHeight/64; 
            int offsetX = (spareWidth)/2;
        
        // The outline colour of marked cells pulses: (elapsed*8)&511 rises to 255 and folds back
        // down, one cycle per 64 ticks; at elapsed 40, 320 folds to 191, giving red 191 with green
        // and blue 64.
        int red =((elapsed*8) & 511);
        if (red > 255)
        {
            red = 511 - red; 
        }
        red = red&255;
        
        int green = 255 - red;
        
        int blue = 255 - red;
        g.setColor(red,green,blue);
        for (int j=0; j<15; j++)
        {
            int posY = startY+j*cellHeight;
            for (int i=0; i<10; i++)
            {
                int posX = offsetX+i*cellWidth;
                int tile = board[i][j];
                
                // Values outside 0 to 4 (-1 empty, 10 reserved) are skipped, because a reserved
                // cell's tile is still being drawn by its MovingTile.
                if ((tile >=0) && (tile <=4))
                {
                    int frame = 0;
 
                    if ((marked[i][j] == 1))
                    {
                        // For 64 ticks after a pick, marked tiles show frame 11; after that they
                        // cycle through frames 0 to 9, one every 32 ticks.
                        int diff = (int)(elapsed-lastMarkTime); 
                        if (diff < 64) frame = 11;
                        else
                        frame = 0+(((diff >>5))%10);
                        g.drawRect(posX,posY,cellWidth,cellHeight);
                    }   
                    
                    tileImages[tile].draw(g,frame,posX,posY);
                }
                
            }
        }
        
    }
    
    private void checkGameOver()
    {
        // While tiles are in flight the board still holds reserved cells, so the check waits until
        // all of them have landed.
        if (!settled) return;
        for (int j=0; j<15; j++)
        {
            for (int i=0; i<10; i++)
            {
                int tile = board[i][j];
                // Returns at the first pair of orthogonally adjacent equal colours, since that
                // pair can still be removed; empty cells never match.
                if ((tile >=0) && (tile <5))
                {
                    if (i > 0)
                    {
                        if (tile == board[i-1][j]) return;
                    }
                    if (i < 9)
                    {
                        if (tile == board[i+1][j]) return;
                    }
                    if (j > 0)
                    {
                        if (tile == board[i][j-1]) return;
                    }
                    if (j < 14)
                    {
                        if (tile == board[i][j+1]) return;
                    }
                }
            }
        }
        
        // With no such pair left, including on an empty board, the round ends.
        requestState(3, 0);
    }
    
    private void drawGameOver(Graphics g)
    {
        int width =-1;
        int x = -1;
        EdgeSpanRenderer.drawOutline = true;
        
            String str = "GAME";
            // The text size grows linearly for 256 ticks (one second) up to a quarter of the
            // screen width in 8.8 units: at 240 pixels wide and 128 ticks, 128*60 = 7680, which is
            // size 30.
            int time = elapsed-stateStartTick;
            if (time > 256)
            {
                time=256;    
            }
            if (time > 0)
            {
                int textScale = time*(GameScreen.screenWidth/4);
                // The call with a null Graphics is used only for the width it returns, which then
                // centres the word horizontally.
                width = titleFont.drawText(null , str ,  (textScale) >> 8,((GameScreen.screenWidth<<8)-textScale)/2 ,((GameScreen.screenHeight<<8)-textScale)/2, 0x0FFFFFF, 0);
                x= (((GameScreen.screenWidth<<8)-width*(textScale>>8)))/2;
                titleFont.drawText(g , str , (textScale) >> 8,x,((GameScreen.screenHeight<<8)-textScale)/2, 0x0FFFFFF, 0); 
                
                
                textScale =time*(GameScreen.screenWidth/4);
                // OVER sits one text size below GAME, because its y adds textScale where GAME's
                // subtracts it.
                width = titleFont.drawText(null , "OVER", (textScale)>> 8,((GameScreen.screenWidth<<8)-textScale)/2 ,((GameScreen.screenHeight<<8)+textScale)/2, 0x0FFFFFF, 0);
                x= (((GameScreen.screenWidth<<8)-width*(textScale>>8)))/2;
                titleFont.drawText(g , "OVER", (textScale)>> 8,x,((GameScreen.screenHeight<<8)+textScale)/2, 0x0FFFFFF, 0); 
                    
            }
    }
    
    


    public final void onKey (int keys)
    {
        switch (state)
        {
            case 2:
            
            // After a tap has hidden the cursor, any key shows it again at column 0 with the row
            // kept.
            if (cursorX == -1) cursorX = 0;
            
            // Bit 0x100000 is cleared so the codes match whether or not it is set; each action
            // answers to two codes.
            switch (keys & ~0x100000)
            {
            case 1:
            case 16384:    
                selectCell(cursorX, cursorY);
                break;
                
            case 8:
            case 2048:    
                // Cursor moves wrap around at every edge of the board.
                cursorY--;
                if (cursorY < 0)
                {
                    cursorY = 14;
                }
                break;
            case 16:
            case 131072:    
                cursorY++;
                if (cursorY >= 15)
                {
                    cursorY = 0;
                }
                break;
            case 4:
            case 32768:
            cursorX++;
                if (cursorX >= 10)
                {
                    cursorX = 0;
                }
                break;
                
            case 2:    
            case 8192:  
                cursorX--;
                if (cursorX < 0)
                {
                    cursorX = 9;
                }
                break;
            }
            break;
            case 3:
            switch (keys & ~0x100000)
            {
            case 1:
            case 16384:    
                // Select during game over ends the game, and render then returns -1.
                gameOver = true;
                done = true;
                break;
            }
            break;
            
		}
    }
    private void spawnPopup(int posX, int posY, int points)
    {
        // The bonus sound restarts on every removal; the popup is dropped if all 16 slots are
        // busy.
        MusicPlayer.getInstance().stop();
        MusicPlayer.getInstance().startPlayer(bonusSound, 1);
        
        for (int i=0; i<16; i++)
        {
            if (popups[i].alive == 0)
            {
                popups[i].start(posX, posY, points);
                return;
            }
        }
        
    }
    private void drawPopups(Graphics g)
    {
        for (int i=0; i<16; i++)
        {
            if (popups[i].alive == 1)
            {
                popups[i].draw(g);
            }
        }
    }
    
    private void updateTiles(Graphics g)
    {
        // A tile that lands in this frame still clears settled, so settled turns true one frame
        // after the last landing.
        settled = true;
        for (int i=0; i<10*15; i++)
        {
            if (tiles[i].active == 1)
            {
                tiles[i].draw(g);
                settled = false;
            }  
            
        }
    }
    /**
     * Cell count of the group last found by selectCell, reset to 0 by removeGroup.
     */
    int groupSize;
    /**
     * Cells waiting in the fill, each packed by markCell; 150 entries suffice because a cell is
     * marked before it is pushed and so is never pushed twice.
     */
    int[] floodStack;
    int stackSize;
    public final void selectCell(int x, int y)
    {
        // Ignored while tiles move, so groups are always found on the final board.
        if (!settled) return;
        
        lastMarkTime=elapsed;
         // A second pick inside the marked group removes it, using the groupSize found on the
         // first pick.
         if (marked[x][y] == 1)
        { 
            removeGroup(x, y);
            return;
        }
        
        groupSize  = 0;  
        floodStack = new int[10*15];
        stackSize = 0;
        // Clears the old group first, so picking another cell switches the selection.
        for (int j=0; j<15; j++)
        {
            for (int i=0; i<10; i++)
            {
                marked[i][j] = 0;
            }
        }
        
       
        int targetColor = board[x][y];
        // An empty cell leaves nothing marked and groupSize at 0.
        if (targetColor == -1) return;
        int posX, posY;
        markCell(x, y);
        
        // Depth-first fill: pop a cell, then push each same-colour neighbour that is not yet
        // marked.
        while (stackSize > 0)
        {
            stackSize--;
            int n = floodStack[stackSize];
            
            posX = n&0x0ffff;
            posY = (n >> 16)&0x0ffff;
            if (posX > 0)
            {
                
                if (board[posX-1][posY] == targetColor)
                if (marked[posX-1][posY] == 0)
                {
                    markCell(posX-1, posY);
                }
            }
            if (posY > 0)
            {
                if (board[posX][posY-1] == targetColor)
                if (marked[posX][posY-1] == 0)
                {
                
                    markCell(posX, posY-1);
                }
            }
            if (posX < 9)
            {
                if (board[posX+1][posY] == targetColor)
                if (marked[posX+1][posY] == 0)
                {
                    markCell(posX+1, posY);
                }
            }
            if (posY < 14)
            {
                if (board[posX][posY+1] == targetColor)
                if (marked[posX][posY+1] == 0)
                {
                
                    markCell(posX, posY+1);
                }
            }
        }
        // A lone tile is unmarked again, so it can never be removed; groupSize stays 1 and the HUD
        // shows no preview.
        if (groupSize <= 1)
        {  
            for (int j=0; j<15; j++)
            {
                for (int i=0; i<10; i++)
                {
                    marked[i][j] = 0;
                }
            }
        }
    }
    private void markCell(int posX, int posY)
    {
            marked[posX][posY] = 1;
            groupSize++;
            // column in the low 16 bits, row in the high 16 bits
            floodStack[stackSize] = (((posX & 0x0ffff))+((((posY & 0x0ffff))<<16)));
            stackSize++;
    }
    
    private void removeGroup(int x, int y)
    {
            int spareWidth = GameScreen.screenWidth - 10*cellWidth;
            int startY = GameScreen.screenHeight/64; 
            int offsetX = (spareWidth)>>1;
        // A group of n tiles scores n*(n-1): 5 tiles give 20.
        int cellPoints = (groupSize*(groupSize-1));
        score+= cellPoints;
        groupSize = 0;
        // The popup starts at the picked cell's pixel position.
        spawnPopup(offsetX+x*(cellWidth),startY+y*(cellHeight),cellPoints);
        for (int j=0; j<15; j++)
        {
            for (int i=0; i<10; i++)
            {
                if (marked[i][j] == 1)
                {
                    spawnParticle(offsetX+i*(cellWidth),startY+j*(cellHeight), board[i][j]);
                    board[i][j] = -1;
                    marked[i][j] = 0;
                }
            }
        }
        // let the remaining tiles fall down and close up empty columns
        int originI=0;
        // originI is the next destination column and originJ the next free row in it, filled from
        // the bottom up; originI advances only past a column that had tiles, so empty columns are
        // squeezed out: if column 3 is left empty, column 4's tiles move into column 3.
        for (int i=0; i<10; i++)
        {
            int empty = 1;  
            int originJ = 14;
            for (int j=14; j>=0; j--)
            {
                if (board[i][j] == -1) continue;
                empty = 0;
                // Tiles already in place stay; any other tile is cleared at its source, and its
                // destination holds 10 until the tile lands there.
                if ((originJ != j) || (originI != i))
                {
                    spawnTile(i, j, originI, originJ, board[i][j]);
                    board[i][j] = -1;
                    board[originI][originJ] = 10;
                }
                
                originJ--;
            }
            if (empty == 0)
            {
                originI++;
            }
        }
        
        
    }
    
     /**
      * Takes the first free slot of 40; with all slots busy the particle is dropped.
      */
     private void spawnParticle(int posX, int posY, int color)
    {
        for (int i=0; i<40; i++)
        {
            if (particles[i].active == 0)
            {
                particles[i].start(posX, posY,color);
                return;
            }
        }
        
    }
    private void drawParticles(Graphics g)
    {
        for (int i=0; i<40; i++)
        {
            if (particles[i].active == 1)
            {
                particles[i].draw(g);
            }
        }
    }
    
    /**
     * Converts cell coordinates to pixels using the board origin of drawBoard; rows may be
     * negative so a tile can start above the board, and if all 150 tiles are busy nothing is
     * spawned.
     */
    private void spawnTile(int column, int row, int targetColumn, int targetRow, int color)
    {
        
        int spareWidth = GameScreen.screenWidth - 10*cellWidth;
        int startY = GameScreen.screenHeight/64; 
        int offsetX = (spareWidth)>>1;
        
        for (int i=0; i<10*15; i++)
        {
            if (tiles[i].active == 0)
            {
                
                
                tiles[i].activate(offsetX+column*(cellWidth),startY+row*(cellHeight),offsetX+targetColumn*(cellWidth),startY+targetRow*(cellHeight),color,targetColumn, targetRow);
                return;
            }
        }
        
    }
    
    private void drawReadyGo(Graphics g)
    {
        int width =-1;
        int x = -1;
        int alpha = 0x0FF;
        EdgeSpanRenderer.drawOutline = true;
        
            String str = "READY";
            // READY timeline in ticks since the state began: its size grows from 0 to 256 over
            // ticks 0 to 128, holds until 384, shrinks back over 384 to 512, then hides.
            int time = elapsed-stateStartTick;
            int size;
            if (time > 512)
            {
                size = -1;
            }
            else
            if (time > 384)
            { 
                size = ((((512-time)))*2);
            }
            else 
            if (time > 128)
            { 
                size = 256;
            }
            else
            {
                size = time*2;
            }
            if (size > 0)
            {
                // size/4 runs over the first quarter of sineTable, so the growth eases toward its
                // peak at index 64; readyScale is in 8.8 units, and >>8 gives the text size.
                int readyScale = PuzzleGame.sine(size/4)*(GameScreen.screenWidth/4);
                
                 width= titleFont.drawText(null , str , (readyScale) >> 8,((GameScreen.screenWidth<<8)-readyScale)/2 ,(((GameScreen.screenHeight<<8)-(readyScale/2))/2), 0x0FFFFFF, 0);
                 x = (((GameScreen.screenWidth<<8)-width*(readyScale>>8)))/2;
                titleFont.drawText(g , str , (readyScale) >> 8,x,(((GameScreen.screenHeight<<8)-(readyScale/2))/2), 0x0FFFFFF, 0);
        
            }    
           
            // GO runs the same scheme 384 ticks later, so it grows while READY shrinks; before
            // then time is negative and GO stays hidden.
            time-=384;
            if (time > 512)
            {
                // At 896 ticks after the state began, the intro ends and play starts.
                requestState(2, 0);
                time = -1;
            }
            else
            if (time > 384)
            { 
                // In its last 128 ticks GO fades with alpha (512 - time)*2, for example 128 at
                // time 448, while its size argument climbs from 256 by 8 per tick.
                alpha = ((((512-time)))*2);
                if (alpha < 0) alpha = 0;
                if (alpha > 255) alpha = 255;
                time-= 384;
                time = time<<3;
                time+= 256;
            }
            else 
            if (time > 128)
            { 
                time = 256;
            }
            else
            {
                time *=2;
            }
            
            str = "GO";
            
            if (time > 0)
            {
                int goScale = PuzzleGame.sine(time/4)*(GameScreen.screenWidth/4);
                // grey level in all three channels
                int color = alpha + (alpha<<8) + (alpha << 16);
                width= titleFont.drawText(null , str , (goScale) >> 8,((GameScreen.screenWidth<<8)-goScale)/2 ,(((GameScreen.screenHeight<<8)-(goScale/2))/2), color, 0);
                x= (((GameScreen.screenWidth<<8)-width*(goScale>>8)))/2;
                titleFont.drawText(g , str , (goScale) >> 8,x,(((GameScreen.screenHeight<<8)-(goScale/2))/2), color, 0); 
            }
    }
    
    public final void onDrag (int x, int y) {}
    public final void pointerReleased (int x, int y) {}
    public final void keyReleased (int keys) {}
    
    // One round with no levels or difficulty: the level number is kept, the rest is ignored.
    public int level = 0;
    public int levelStartScore = 0;
    public final void setDifficulty (int d) {}
    public final void setLevel (int n, String code)
    {
        level = n;
    }
    public final void setLevelData (String code) {}

    public final void onPointerPressed (int x, int y)
    {
        // Any tap during game over ends the game.
        if (state == 3)
        {
            done = true;
            gameOver = true;
            return;
        }
        
		if (state != 2) return;
        
        
        // A tap hides the keyboard cursor.
        cursorX = -1;
        
            int spareWidth = GameScreen.screenWidth - 10*cellWidth;
            int startY = GameScreen.screenHeight/64; 
            int offsetX = (spareWidth)>>1;
            
            x-= offsetX;
            y-= startY;
            
            int column = x/cellWidth;
            int row = y/cellHeight;
            // x >= 0 and y >= 0 are checked on the offsets because integer division rounds toward
            // zero: -5/24 is 0, which would pick column 0 for a tap left of the board.
            if ((x >= 0) && (column < 10) && (y >= 0) && (row < 15))
            {
                selectCell(column, row);
            }
        
    }
    
    
    
//--------------//    
    

    
    private static final int nextRandom()
    {
        // Clearing the sign bit keeps callers' % results non-negative.
        return random.nextInt() & 0x7fffffff;
    }
    
    /**
     * Fills a quarter wave by CORDIC angle in 8.8 fixed point, then mirrors and negates it to
     * make a full turn.
     */
    private void buildSineTable()  
    { 
        int MATH_FIX = 8;
        
        int xfin,yfin,theta,atan;
        int[] atanTable = {
            0x2000, 0x12e4, 0x09fb, 0x0511,
            0x028b, 0x0145, 0x00a2, 0x0051,
            0x0028, 0x0014, 0x000a
        };
        PuzzleGame.sineTable[0] = 0;
        int oldX,angle,step;
        
              // theta counts from 1 to 64 and is compared as theta<<8, so 64<<8 = 0x4000 is a
              // quarter turn; each atanTable entry is one step's rotation in those same units.
              for(theta = 1; theta < quarterTurn+1; theta++)  
            {  
                    //calculate sine and cosine by rotating a vector towards the angle
                    xfin = 1 << MATH_FIX;
                    // Starts from the vector (1, 0) in 8.8 at angle 0.
                    yfin = 0;    
                    angle = 0;  
                    
                    if (theta <<8 > 0x4000) //approach from bottom 
                    { 
                        
                        xfin = 0;
                        yfin = 1 << MATH_FIX; //set vector to {0, 1} in current fixed point
                        angle = quarterTurn;
                    } 
                    else if (theta <<8 < -0x4000) //approach from top 
                    { 
                        
                        xfin = 0;
                        yfin = -(1 << MATH_FIX); //set vector to {0, -1} in current fixed point
                        angle = -0x4000;
                    } 
                    step = 1 << MATH_FIX;
                    int iteration;
                    for (iteration = 0; iteration <= 10; iteration++)  
                    {  
                            atan = atanTable[iteration];  
         
                            oldX = xfin;  
                            // Rotates toward theta<<8, with each step using a smaller angle from
                            // atanTable and a halved step.
                            if (((theta <<8) - angle) < 0)  
                            {  
                                    xfin += mulFixed(yfin, step);  
                                    yfin -= mulFixed(oldX, step);  
                                    angle -= atan;  
                            }  
                            else  
                            {  
                                    xfin -= mulFixed(yfin, step);  
                                    yfin += mulFixed(oldX, step);  
                                    angle += atan;  
                            }  
         
                            step >>=1;  
                    }  
                    // yfin is the y of the rotated vector in 8.8; mulFixed with amplitude sets the
                    // level that is stored.
                    PuzzleGame.sineTable[theta] = (short) (mulFixed(yfin, amplitude));    
                   
            }  
            //extend for trig functions  
            for (int i=0; i<quarterTurn; i++)
            {
                // Entries 65 to 128 mirror entries 63 down to 0, so the wave falls back to 0 at
                // index 128.
                PuzzleGame.sineTable[65+i] = PuzzleGame.sineTable[(quarterTurn-1)-i];
            }
            for (int i=0; i<128; i++)
            {
                // Entries 128 to 255 are the negated first half, which completes one turn.
                PuzzleGame.sineTable[128+i] = (short)(-PuzzleGame.sineTable[i]);
            }
            // Entries 256 to 319 repeat entries 0 to 63.
            System.arraycopy(PuzzleGame.sineTable, 0, PuzzleGame.sineTable, 256, quarterTurn);
            
        }
        
        
        public final static int mulFixed(int x, int y)
        {
            // Multiplies in long so the product cannot overflow before the 8-bit shift: 256 * 155
            // >> 8 gives 155.
            return ((int)(((long)x*y) >> 8));
        }
    
    
       public final static int sine(int x)
        {
            // Masking wraps any int, negatives included, into one turn: sine(-1) reads entry 255
            // and sine(320) reads entry 64.
            return PuzzleGame.sineTable[x&255];   
        }
}
