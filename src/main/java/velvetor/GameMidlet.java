/*
 * MIDlet entry point that keeps a static instance for GameScreen to reach destroyApp, builds the
 * GameLoop canvas, runs it on its own thread and shows it.
 */
package velvetor;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
    private static GameMidlet instance;

    private Display display;
    private Thread  thread;
    private GameLoop gameLoop;

    public void startApp()
    {
        instance = this;
        display = Display.getDisplay(this);
        // startApp runs again when the host resumes a paused game; the running game carries on.
        if (gameLoop == null)
        {
            newGame();
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        if (gameLoop != null)
        {
            // Stops the loop before notifyDestroyed so the thread ends and no new frame is drawn.
            gameLoop.stopGame();
        }
        notifyDestroyed();
    }

    public static GameMidlet getInstance()
    {
        return instance;
    }

    public void newGame()
    {
        gameLoop = new GameLoop();
        gameLoop.initGame();
        // GameLoop is its own Runnable; the thread starts only after initGame has loaded the
        // level.
        thread = new Thread(gameLoop);
        thread.start();
        display.setCurrent(gameLoop);
    }

    public void exitGame()
    {
        destroyApp(true);
    }
}
