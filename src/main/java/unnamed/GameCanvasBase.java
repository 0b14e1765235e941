/*
 * Full-screen canvas base that publishes its screen size to GameConfig and turns key presses and
 * releases into one current key code in GameConfig.currentInput, which GameScreen reads each
 * frame; run and the pointer handlers do nothing here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameCanvasBase extends GameCanvas implements Runnable
{
    protected Graphics graphics;
    /**
     * -999 marks "no key", as in GameConfig.
     */
    private int noKey = -999;

    public GameCanvasBase()
    {
        //do not suppress key events,
        //keyPressed / keyReleased are used
        super(false);


        //use entire screen
        setFullScreenMode(true);
        hasPointerEvents();

        // Read after switching to full-screen mode; GameScreen.init sizes its offscreen buffer
        // from these values.
        GameConfig.screenWidth  = getWidth();
        GameConfig.screenHeight = getHeight();

        // Fetched once and kept for subclasses; GameLoop draws each frame through it and then
        // flushes.
        graphics  = getGraphics();
    }

    public void run()
    {
    }

    protected void pointerPressed(int x, int y)
    {
    }

    protected void pointerReleased(int x, int y)
    {
    }

    protected void keyPressed(int keyCode)
    {
        // A press always replaces the current key, so only the latest pressed key counts.
        GameConfig.previousInput = noKey;
        GameConfig.currentInput = keyCode;
    }

    protected void keyReleased(int keyCode)
    {
        if (keyCode == GameConfig.previousInput)
        {
            GameConfig.previousInput = noKey;
        }
        if (keyCode == GameConfig.currentInput)
        {
            // Because keyPressed always clears previousInput, releasing the current key sets
            // currentInput to -999, e.g. press 5, release 5 gives -999.
            GameConfig.currentInput = GameConfig.previousInput;
        }
    }
}
