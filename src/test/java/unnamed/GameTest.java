/*
 * Drives the game through its real classes. Each test builds its own GameScreen, feeds keys
 * through the shared live canvas and draws frames off-screen. It then checks the hero's position,
 * state and battery, draw order, clock, overlays, image loading and level parsing. startGame holds
 * the live screen before any test runs, and resetInputAndClock restores the shared static input
 * and clock after each test so one test's keys or hour do not leak into the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import velvetor.GameMidlet;

/**
 * The game runs in the Headless host. Apart from the start test, the live screen is held in
 * state 3 so that it stays put, and each test drives frames of a GameScreen of its own, made and
 * drawn as GameLoop does; keys still go through the live canvas.
 */
public class GameTest
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        Emulator.start();
        // Set only after start has seen state 2, so the game has finished starting before it is
        // held.
        Emulator.liveScreen.state = 3;
    }

    @After
    public void resetInputAndClock()
    {
        // -999 is the value onlyTheNewestKeyCounts expects once every key is released, so each
        // test starts with no key held.
        GameConfig.currentInput = -999;
        GameConfig.previousInput = -999;
        // Tests that move the clock rely on this to put it back at 16:00, the hour the start test
        // expects.
        GameClock.hours = 16;
        GameClock.minutes = 0;
    }

    private static GameScreen screen()
    {
        // init is called as GameLoop does, so Emulator.level(screen) yields a level with a hero
        // ready to move.
        GameScreen screen = new GameScreen();
        screen.init();
        return screen;
    }

    /** Presses a key through the canvas and draws frames while it is held. */
    private static void hold(GameScreen screen, int key, int frames)
    {
        // No release is sent, so the key stays held after this returns until a later press
        // replaces it.
        Emulator.canvas.keyPressed(key);
        Emulator.frames(screen, frames);
    }

    private static boolean near(int expected, int actual)
    {
        // Compares the blue, green and red bytes in turn, allowing each to differ by at most 0x20;
        // alpha is never looked at since shift stops at 16. For example 0x909090 against 0x9A8A90
        // differs by 0, 6 and 10 and matches.
        for (int shift = 0; shift < 24; shift += 8)
        {
            if (Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) > 0x20)
            {
                return false;
            }
        }
        return true;
    }

    @Test
    public void startLoadsTheLevelAndDrawsFrames() throws Exception
    {
        assertNotNull(GameMidlet.getInstance());
        Level level = Emulator.level(Emulator.liveScreen);
        assertEquals(320, level.mapPixelWidth);
        assertEquals(320, level.mapPixelHeight);
        assertEquals(2, level.objects.length);
        assertEquals(40f, level.hero.x, 0f);
        assertEquals(40f, level.hero.y, 0f);

        // Clearing the text and briefly releasing the live screen to state 2 shows the running
        // loop advances the clock; it is held again before the check.
        GameClock.timeText = "";
        Emulator.liveScreen.state = 2;
        Emulator.waitFor(() -> !GameClock.timeText.isEmpty());
        Emulator.liveScreen.state = 3;
        assertTrue(GameClock.timeText, GameClock.timeText.startsWith("16:"));

        // The host resumes a paused game by calling startApp again.
        GameMidlet midlet = GameMidlet.getInstance();
        // If resuming started a new thread, the field would hold a different object and assertSame
        // would fail.
        Object thread = Emulator.field(midlet, "thread");
        midlet.pauseApp();
        midlet.startApp();
        assertSame(thread, Emulator.field(midlet, "thread"));
    }

    @Test
    public void arrowKeysWalkThatWayAndStopAtTheMapEdge() throws Exception
    {
        GameScreen screen = screen();
        PlayerSprite hero = Emulator.level(screen).hero;
        // key, x direction, y direction, start beside that edge
        int[][] walks = {{-1, 0, -1, 150, 10}, {-2, 0, 1, 150, 268}, {-3, -1, 0, 10, 150}, {-4, 1, 0, 289, 150}};
        // Keys -1, -2, -3 and -4 walk up, down, left and right.
        for (int[] walk : walks)
        {
            hero.setPos(150, 150);
            // Refilled each pass, since walking drains the battery.
            hero.battery = 1;
            hold(screen, walk[0], 10);
            assertEquals(1, hero.state);
            // Ten walking frames move the hero 15 pixels, 1.5 per frame, within one pixel.
            assertEquals(walk[1] * 15, hero.x - 150, 1);
            assertEquals(walk[2] * 15, hero.y - 150, 1);

            hero.setPos(walk[3], walk[4]);
            hold(screen, walk[0], 20);
            // Blocked at the edge, the hero drops from state 1, walking, to state 2, idle.
            assertEquals(2, hero.state);
            assertTrue(hero.x >= 0 && hero.x + hero.frameWidth <= 320);
            assertTrue(hero.y >= 0 && hero.y + hero.frameHeight <= 320);
            // 299 and 278 are the right and bottom stopping points on the 320-pixel map, so the
            // hero must end within 2 pixels of one edge.
            assertTrue(Math.min(Math.min(hero.x, 299 - hero.x), Math.min(hero.y, 278 - hero.y)) < 2);
        }
    }

    @Test
    public void onlyTheNewestKeyCounts()
    {
        // Pressing -1 after -4 replaces it, and releasing -1 leaves no key rather than -4;
        // releasing -4 while -3 is held leaves -3, so a release clears input only when it matches
        // the current key.
        Emulator.canvas.keyPressed(-4);
        Emulator.canvas.keyPressed(-1);
        Emulator.canvas.keyReleased(-1);
        assertEquals(-999, GameConfig.currentInput);
        Emulator.canvas.keyPressed(-3);
        Emulator.canvas.keyReleased(-4);
        assertEquals(-3, GameConfig.currentInput);
    }

    /** Holds a key for 20 frames from x 40 on a full battery: the distance and the battery spent. */
    private static float[] run(GameScreen screen, PlayerSprite hero, int key)
    {
        hero.setPos(40, 150);
        hero.battery = 1;
        hold(screen, key, 20);
        // Distance moved right and battery used; walking at 1.5 per frame gives about 30 pixels.
        return new float[] {hero.x - 40, 1 - hero.battery};
    }

    @Test
    public void sprintKeysMoveFasterAndDrainTwiceAsFast() throws Exception
    {
        GameScreen screen = screen();
        PlayerSprite hero = Emulator.level(screen).hero;
        // Keys 50, 56, 52 and 54 sprint up, down, left and right; four frames are enough for state
        // 3, sprinting, and the signs of the movement.
        int[][] sprints = {{50, 0, -1}, {56, 0, 1}, {52, -1, 0}, {54, 1, 0}};
        for (int[] sprint : sprints)
        {
            hero.setPos(150, 150);
            hold(screen, sprint[0], 4);
            assertEquals(3, hero.state);
            assertTrue(Math.signum(hero.x - 150) == sprint[1] && Math.signum(hero.y - 150) == sprint[2]);
        }

        // Both runs start at the same place on a full battery, so the sprint must more than double
        // the distance while draining exactly twice the battery, within 1e-4.
        float[] walked = run(screen, hero, -4), sprinted = run(screen, hero, 54);
        assertTrue(sprinted[0] > 2 * walked[0]);
        assertEquals(2 * walked[1], sprinted[1], 1e-4);
    }

    @Test
    public void idleRechargesOnlyWithNoMoveKeyHeld() throws Exception
    {
        GameScreen screen = screen();
        PlayerSprite hero = Emulator.level(screen).hero;
        hero.battery = 0.5f;
        Emulator.frames(screen, 11);
        assertEquals(2, hero.state);
        // Eleven frames with no key held add 0.01 to the half-full battery.
        assertEquals(0.51f, hero.battery, 1e-4);

        // Stopped at the top edge, the hero idles but a move key is held.
        hero.setPos(150, 10);
        // These 20 frames walk the hero into the top edge, so it is already idle when the battery
        // is read.
        hold(screen, -1, 20);
        float battery = hero.battery;
        hold(screen, -1, 10);
        assertEquals(2, hero.state);
        // Exact equality: ten more idle frames with the key still held add nothing.
        assertEquals(battery, hero.battery, 0f);
    }

    @Test
    public void objectsPushTheHeroBackAndBlockItUntilItTurns() throws Exception
    {
        GameScreen screen = screen();
        PlayerSprite hero = Emulator.level(screen).hero;
        // Above the rock, whose hit box is x 50 to 82, y 132 to 144.
        hero.setPos(55, 80);
        // Sixty frames down reach the rock; the hero ends idle and flagged, pushed back so its hit
        // box stays clear of the rock's top.
        hold(screen, -2, 60);
        assertEquals(2, hero.state);
        assertTrue(hero.pendingReset);
        assertTrue(hero.y > 85 && hero.y + hero.hitY < 132);

        // Turning right clears the flag and lets the hero walk again.
        hold(screen, -4, 5);
        assertEquals(1, hero.state);
        assertFalse(hero.pendingReset);
        assertTrue(hero.x > 55);
    }

    @Test
    public void heroIsDrawnBetweenObjectsByHeightAndUnderOverlays() throws Exception
    {
        // A separate Level is drawn straight into an image, with no GameScreen involved.
        Level level = new Level();
        level.load("test");
        Image image = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
        SpriteBase tree = level.objects[0], rock = level.objects[1];

        // The hero's feet are above the rock's: the rock covers it.
        level.hero.setPos(40, 85);
        level.render(image.getGraphics());
        // Grey 0x909090 at 5,4 inside the rock shows the rock drawn over the hero.
        assertTrue(near(0x909090, Emulator.rgb(image, rock.getX() + 5, rock.getY() + 4)));

        // The hero's feet are below the tree's: the hero covers the trunk, the crown covers it.
        level.hero.setPos(115, 30);
        level.render(image.getGraphics());
        // At y 40 the hero's blue shows over the trunk, while at y 20 the crown's green 0x0A4A0A
        // shows over the hero.
        assertTrue(near(0x2040E0, Emulator.rgb(image, tree.getX() + 10, tree.getY() + 40)));
        assertTrue(near(0x0A4A0A, Emulator.rgb(image, tree.getX() + 10, tree.getY() + 20)));

        // A level with no objects still draws the hero.
        level.load("parse");
        level.hero.setPos(0, 0);
        level.render(image.getGraphics());
        assertTrue(near(0x2040E0, Emulator.rgb(image, 5, 20)));
    }

    @Test
    public void clockRollsOverAndTheNightDarkensTheMap() throws Exception
    {
        GameClock.hours = 23;
        GameClock.minutes = 59;
        // Repeats advanceClock until the text reads 00:00, so any number of calls per minute
        // passes, and fails after ten seconds if 23:59 never rolls over.
        Emulator.waitFor(() ->
        {
            GameClock.advanceClock();
            return GameClock.timeText.equals("00:00");
        });

        Image image = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
        Graphics g = image.getGraphics();
        g.setColor(0x3C8C3C);
        GameClock.minutes = 0;
        RainEffect overlay = new RainEffect();
        // Started late in the morning or at noon, the overlay is clear.
        for (int hour : new int[] {11, 13})
        {
            GameClock.hours = hour;
            // Reinitialized for each hour; both 11:00 and 13:00 leave the pixel exactly the fill
            // colour.
            overlay.initialize(0, 0);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            overlay.render(g);
            assertEquals(0x3C8C3C, Emulator.rgb(image, 10, 10));
        }

        // With no initialize, render alone picks up 2:00 and darkens the fill's green byte from
        // 0x8C to below 0x60.
        GameClock.hours = 2;
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        overlay.render(g);
        assertTrue((Emulator.rgb(image, 10, 10) >> 8 & 0xFF) < 0x60);
    }

    private static boolean rainDrawn(RainEffect rain)
    {
        int w = GameConfig.screenWidth, h = GameConfig.screenHeight;
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        // On black, any pixel whose blue byte passes 0x80 afterwards was drawn by the rain.
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        rain.render(g);
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int pixel : pixels)
        {
            if ((pixel & 0xFF) > 0x80)
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rainStartsAfterADrySpellAndStopsAfterItsDuration()
    {
        // Held at 1800 ticks, no number of updates brings rain; one tick more lets it begin within
        // 10000 updates.
        GameClock.elapsedTicks = 1800;
        RainEffect rain = new RainEffect();
        rain.initialize(0, 0);
        for (int n = 0; n < 2000; n++)
        {
            rain.update();
        }
        assertFalse(rainDrawn(rain));

        GameClock.elapsedTicks = 1801;
        for (int n = 0; n < 10000 && !rainDrawn(rain); n++)
        {
            rain.update();
        }
        assertTrue(rainDrawn(rain));

        // Jumping 3600 ticks ahead ends the shower on the very next update.
        GameClock.elapsedTicks += 3600;
        rain.update();
        assertFalse(rainDrawn(rain));
    }

    @Test
    public void missingImagesGiveAPlaceholderOrNull()
    {
        // For a path that does not exist, one loader returns a 32 by 32 placeholder that is pure
        // yellow at 1,1, the other null.
        Image placeholder = ImageLoader.loadImageOrPlaceholder("/res/gfx/missing.png");
        assertEquals(32, placeholder.getWidth());
        assertEquals(32, placeholder.getHeight());
        assertEquals(0xFFFF00, Emulator.rgb(placeholder, 1, 1));
        assertNull(ImageLoader.loadImage("/res/gfx/missing.png"));
    }

    @Test
    public void levelFileDropsSpacesLineBreaksAndComments()
    {
        Level level = new Level();
        // Once spaces, line breaks and comments are dropped, the file yields a 32 by 16 map, no
        // objects and the hero at 30,40.
        level.load("parse");
        assertEquals(32, level.mapPixelWidth);
        assertEquals(16, level.mapPixelHeight);
        assertEquals(0, level.objects.length);
        assertEquals(30f, level.hero.x, 0f);
        assertEquals(40f, level.hero.y, 0f);
    }
}
