package velvetor;

import unnamed.GameCanvasBase;
import unnamed.GameScreen;

public final class GameLoop extends GameCanvasBase
{
    private int  targetFps      = 50;
    private long lastFrameTime;
    private GameScreen engine;
    private volatile boolean running = true;

    public final void initGame()
    {
        engine = new GameScreen();
        engine.init();
    }

    public final void run()
    {
        // This loop runs until stopGame. With targetFps 50, a frame is drawn once more than
        // 1000 / 50 = 20 ms have passed. A targetFps of 0 would divide by zero.
        while (running)
        {
            //draw a frame once the frame time has passed, else sleep 1 ms and check again
            if (System.currentTimeMillis() - lastFrameTime > 1000 / targetFps)
            {
                engine.render(graphics);
                flushGraphics();
                lastFrameTime = System.currentTimeMillis();
            }
            try
            {
                Thread.sleep(1L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    public final void stopGame()
    {
        // GameScreen.render acts only on state 2, so nothing new is drawn, and the thread ends.
        engine.state = 3;
        running = false;
    }

}
