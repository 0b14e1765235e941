/*
 * Boots the game once in MicroEmulator's headless host and gives tests reflective access to its
 * canvas, screen and level. start launches the MIDlet and polls until a current displayable
 * exists. It takes that displayable as the canvas, reads its engine field as the live screen, and
 * waits for that screen to reach state 2. The static fields then serve every later call. waitFor
 * is the polling loop these waits share, while frames and rgb let tests draw off-screen and sample
 * pixels.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import velvetor.GameMidlet;

/**
 * Starts the real GameMidlet once per test JVM in MicroEmulator's Headless host, and reaches into
 * the running game.
 */
final class Emulator
{
    static GameCanvasBase canvas;
    static GameScreen liveScreen;

    static synchronized void start() throws Exception
    {
        // Because the method is synchronized, a second caller waits for the first to return, then
        // finds canvas set and reuses the running game.
        if (canvas != null)
        {
            return;
        }
        Headless.main(new String[] {"--appclassloader", "system", "velvetor.GameMidlet"});
        waitFor(() -> GameMidlet.getInstance() != null
                && Display.getDisplay(GameMidlet.getInstance()).getCurrent() != null);
        canvas = (GameCanvasBase) Display.getDisplay(GameMidlet.getInstance()).getCurrent();
        liveScreen = (GameScreen) field(canvas, "engine");
        waitFor(() -> liveScreen.state == 2);
    }

    static Level level(GameScreen screen) throws Exception
    {
        return (Level) field(screen, "level");
    }

    static Object field(Object owner, String name) throws Exception
    {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Polls every 5 ms for at most ten seconds, then fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(5);
        }
    }

    /** Draws frames of a screen on the test's thread, as GameLoop.run does. */
    static void frames(GameScreen screen, int count)
    {
        Graphics g = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight).getGraphics();
        for (int n = 0; n < count; n++)
        {
            screen.render(g);
        }
    }

    static int rgb(Image image, int x, int y)
    {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Dropping the alpha byte lets callers compare plain 0xRRGGBB values.
        return pixel[0] & 0xFFFFFF;
    }
}
