/*
 * Runs one game frame per render call while state is 2. init builds an offscreen image the size of
 * the screen, loads the level "test" and only then sets state 2, so render draws nothing before
 * that. Each frame reads the current key and turns the hero, advances the clock, updates rain,
 * collisions, objects and the hero, then draws the level, battery bars, clock and FPS counter into
 * the buffer and copies it to the screen. The turn methods set the hero state to 1 or 3 only when
 * a step stays inside the map and pendingReset is clear; otherwise they set 2.
 */
package unnamed;

import velvetor.GameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{
    private int lastFps;
    private int frameCount;
    private long lastFpsTime;
    private Image buffer;
    private Graphics bufferGraphics;

    public int state;
    private Level level;

    private Vector2 stats;
    private Frameable[] entities;

    public final void init()
    {
        // State 0 keeps render idle while loading runs.
        state = 0;
        // Uses the size stored by the GameCanvasBase constructor, so the canvas must exist before
        // init runs.
        buffer = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setFont(GameConfig.font);

        level = new Level();
        level.load("test");

        stats = new Vector2();
        
        // Every slot starts null here, so the scan in render skips them.
        entities = new Frameable[20];

        state = 2;
    }

    
    
    public final void render(Graphics graphics)
    {
        // Only state 2 does work; its block falls through into default, which just breaks.
        switch (state)
        {
            case 2:
            {
                handleInput();

                GameClock.advanceClock();

                level.rainEffect.update();

                // Runs after handleInput, so a pendingReset set here blocks a turn only from the
                // next frame on.
                level.resolveCollisions();

                for (int n = 0; n < level.objects.length; n ++)
                {
                    level.objects[n].update();
                }

                level.hero.update();

                // The HUD halves x and multiplies y by 50 against 50-pixel bars, so maxBattery 100
                // and battery 1.0 each fill a bar.
                stats.x = level.hero.maxBattery;
                stats.y = level.hero.battery;

                // lastFpsTime starts at 0, so the first frame rolls over at once and lastFps reads
                // 0 for the first second; the frame that rolls over is not counted.
                if (System.currentTimeMillis() - lastFpsTime > 1000L)
                {
                    lastFpsTime = System.currentTimeMillis();
                    lastFps = frameCount;
                    frameCount = 0;
                }
                else
                {
                    frameCount++;
                }
                
                // The level goes into the buffer first so the HUD and texts are drawn on top of
                // it.
                level.render(bufferGraphics);

                drawHudStats(stats, bufferGraphics);

                for (int n = 0; n < entities.length; n ++)
                {
                    if (entities[n] != null && entities[n].getKind() == 1)
                    {
                        buffer = entities[n].getImage();
                    }
                }

                bufferGraphics.setColor(0xAA0000);
                // Anchor 0 is taken as top-left by MIDP, so the text starts at pixel 2,2.
                bufferGraphics.drawString(GameClock.timeText, 2, 2, 0);

                // Below 10 is red, 10 to 19 yellow, 20 to 29 yellow-green, 30 and up green; e.g.
                // 25 gives 0x55AA00.
                if (lastFps < 10)
                {
                    bufferGraphics.setColor(0xAA0000);
                } else if (lastFps < 20)
                {
                    bufferGraphics.setColor(0xAAAA00);
                } else if (lastFps < 30)
                {
                    bufferGraphics.setColor(0x55AA00);
                } else
                {
                    bufferGraphics.setColor(0x00AA00);
                }


                // Placed one font height plus 4 pixels down, just under the clock line.
                bufferGraphics.drawString("FPS:" + lastFps, 2, 4 + GameConfig.font.getHeight(), 0);

                // Copies the finished frame in one draw; GameLoop calls flushGraphics afterwards.
                graphics.drawImage(buffer, 0, 0, 0);
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * previousFacing lets a turn clear pendingReset. State 1 is set only while a step keeps the hero
     * inside the map; otherwise, or after a collision, the state is 2.
     */
    private void turnHero(int facing)
    {
        // The old facing is saved before it is overwritten so the check below can detect a turn.
        level.hero.previousFacing = level.hero.facing;
        level.hero.facing = facing;
        if (level.hero.facing != level.hero.previousFacing) // a change in facing was made
        {                                // so reset the current state of 'pendingReset'
            level.hero.pendingReset = false;
        }
        switch (facing)
        {
            case 1:
            {
                // Facing 1 checks the bottom edge, e.g. map 320 high, frame 42, deltaMovement 4:
                // the move is allowed while y is at most 274.
                if (level.hero.y + level.hero.frameHeight <= level.mapPixelHeight - level.hero.deltaMovement
                        && !level.hero.pendingReset)
                {
                    level.hero.state = 1;
                }
                else
                {
                    level.hero.state = 2;
                }
                break;
            }
            case 2:
            {
                // Facing 2 checks the top edge: with deltaMovement 4, y 4 allows the move and y 3
                // gives state 2.
                if (level.hero.y >= level.hero.deltaMovement
                        && !level.hero.pendingReset)
                {
                    level.hero.state = 1;
                }
                else
                {
                    level.hero.state = 2;
                }
                break;
            }
            case 3:
            {
                // Facing 3 checks the left edge the same way, against x.
                if (level.hero.x >= level.hero.deltaMovement
                        && !level.hero.pendingReset)
                {
                    level.hero.state = 1;
                }
                else
                {
                    level.hero.state = 2;
                }
                break;
            }
            case 4:
            {
                // Facing 4 checks the right edge: map 640 wide, frame 21, deltaMovement 4 allows x
                // up to 615.
                if (level.hero.x + level.hero.frameWidth <= level.mapPixelWidth - level.hero.deltaMovement
                        && !level.hero.pendingReset)
                {
                    level.hero.state = 1;
                }
                else
                {
                    level.hero.state = 2;
                }
                break;
            }
            // Any other facing is still stored above but leaves the hero state unchanged.
            default:
            {
                break;
            }
        }
    }

    /**
     * currentInput holds a single key, so at most one turn runs per frame.
     */
    private void handleInput()
    {
        //Key code -7 quits, the arrow key codes -1 to -4 turn the hero w/ state 1,
        //the number keys 2, 4, 6 and 8 turn it w/ state 3
        if (GameConfig.currentInput == -7)
        {
            // stopGame only sets flags, so the rest of this frame still runs after this returns.
            GameMidlet.getInstance().destroyApp(true);
        }
        if(GameConfig.currentInput == -2)
        {
            // The codes map -2 to facing 1, -1 to 2, -4 to 4 and -3 to 3.
            turnHero(1);
        }
        if(GameConfig.currentInput == -1)
        {
            turnHero(2);
        }
        if(GameConfig.currentInput == -4)
        {
            turnHero(4);
        }
        if(GameConfig.currentInput == -3)
        {
            turnHero(3);
        }
        if(GameConfig.currentInput == Canvas.KEY_NUM8)
        {
            // The number keys use the same facings as the codes above: 8 to 1, 2 to 2, 6 to 4 and
            // 4 to 3.
            turnHeroSprinting(1);
        }
        if(GameConfig.currentInput == Canvas.KEY_NUM2)
        {
            turnHeroSprinting(2);
        }
        if(GameConfig.currentInput == Canvas.KEY_NUM6)
        {
            turnHeroSprinting(4);
        }
        if(GameConfig.currentInput == Canvas.KEY_NUM4)
        {
            turnHeroSprinting(3);
        }

    }
    
    /**
     * Same bounds and pendingReset checks as turnHero, but a free step sets state 3 instead of 1;
     * a change to one check belongs in both methods.
     */
    private void turnHeroSprinting(int facing)
    {            
        level.hero.previousFacing = level.hero.facing;
        level.hero.facing = facing;
        if (level.hero.facing != level.hero.previousFacing) // a change in facing was made
        {                                // so reset the current state of 'pendingReset'
            level.hero.pendingReset = false;
        }
        switch (facing)
        {
            case 1:
            {
                if (level.hero.y + level.hero.frameHeight <= level.mapPixelHeight - level.hero.deltaMovement
                    && !level.hero.pendingReset)
                {
                    level.hero.state = 3;
                }
                else
                {
                    // A blocked sprint falls back to state 2, as in turnHero.
                    level.hero.state = 2;
                }
                break;
            }
            case 2:
            {
                if (level.hero.y >= level.hero.deltaMovement
                    && !level.hero.pendingReset)
                {
                    level.hero.state = 3;
                }
                else
                {
                    level.hero.state = 2;
                }
                break;
            }
            case 3:
            {
                if (level.hero.x >= level.hero.deltaMovement
                    && !level.hero.pendingReset)
                {
                    level.hero.state = 3;
                }
                else
                {
                    level.hero.state = 2;
                }
                break;
            }
            case 4:
            {
                if (level.hero.x + level.hero.frameWidth <= level.mapPixelWidth - level.hero.deltaMovement
                    && !level.hero.pendingReset)
                {
                    level.hero.state = 3;
                }
                else
                {
                    level.hero.state = 2;
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Two bars sit at the bottom left, each drawn as two one-pixel rows with the lower row shifted
     * one pixel left.
     */
    private void drawHudStats(Vector2 statsToDraw, Graphics targetGraphics)
    {
        //Bar 1 (top), filled w/ half of the x value
        //Background
        targetGraphics.setColor(0x000000);
        // Background rows run 50 pixels, from 3 to 53 and from 2 to 52.
        targetGraphics.drawLine(3,
                GameConfig.screenHeight - 14,
                53,
                GameConfig.screenHeight - 14);
        targetGraphics.drawLine(2,
                GameConfig.screenHeight - 13,
                52,
                GameConfig.screenHeight - 13);
        //Fill
        targetGraphics.setColor(0xAA0000);
        // Fill ends at x / 2 + 3, e.g. x 60 ends at 33; nothing clamps it, so values above 100
        // draw past the background.
        targetGraphics.drawLine(3, GameConfig.screenHeight - 14,
                (int) (statsToDraw.x / 2.0f) + 3, GameConfig.screenHeight - 14);
        targetGraphics.setColor(0x880000);
        targetGraphics.drawLine(2, GameConfig.screenHeight - 13,
                (int) (statsToDraw.x / 2.0f) + 2, GameConfig.screenHeight - 13);

        //Bar 2 (bottom), filled w/ the y value times 50
        //Background
        targetGraphics.setColor(0x000000);
        targetGraphics.drawLine(3,
                GameConfig.screenHeight - 9,
                53,
                GameConfig.screenHeight - 9);
        targetGraphics.drawLine(2,
                GameConfig.screenHeight - 8,
                52,
                GameConfig.screenHeight - 8);
        //Fill
        targetGraphics.setColor(0x0000AA);
        // Fill ends at y * 50 + 3, e.g. y 0.5 ends at 28.
        targetGraphics.drawLine(3, GameConfig.screenHeight - 9,
                (int) (statsToDraw.y * 50.0f) + 3, GameConfig.screenHeight - 9);
        targetGraphics.setColor(0x000088);
        targetGraphics.drawLine(2, GameConfig.screenHeight - 8,
                (int) (statsToDraw.y * 50.0f) + 2, GameConfig.screenHeight - 8);
    }
}
