/*
 * Draws a full-screen tint whose alpha follows the game hour, plus random rain showers. initialize
 * must run first: it fills the overlay, sets its alpha for the current hour and loads the rain
 * images. update starts and ends showers by tick count and picks a wind offset. render scatters
 * the rain images while it is raining, refreshes the alpha during minute 0, and then blends the
 * overlay over the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RainEffect {
    /**
     * Ten slots in each array, all loaded from the same two image paths.
     */
    private Image[] rainFX;
    private Image[] dropFX;

    /**
     * Shower length and start time in clock ticks; both are 0 before the first shower.
     */
    private long rainDuration;
    private long rainStartTime;
    /**
     * 0 while dry, 1 while raining.
     */
    private int rainState = 0;

    /**
     * Recomputed on every update from the hour and the rain state.
     */
    private int windOffset;

    /**
     * One ARGB value per screen pixel, in rows of screenWidth; render hands it to drawRGB with
     * that scan length.
     */
    private int[] overlayPixels;

    public final void initialize(int screenWidth, int screenHeight) {
        // Takes its size from GameConfig rather than the arguments, so the screen size must be set
        // first and must not grow later, or drawRGB in render would read past the array.
        overlayPixels = new int[GameConfig.screenWidth * GameConfig.screenHeight];
        for (int i = 0; i < overlayPixels.length; i++) {
            // Every pixel starts with the same fixed colour at full alpha; only the alpha is
            // changed after this.
            overlayPixels[i] = 0xFF080820;
        }

        // Sets overlay alpha by hour, from 0.45 at night down to 0 from 11 to 15.
        switch (GameClock.hours) {
            case 0:
            case 1:
            case 2:
                scaleAlpha(0.45f);
                break;
            case 3:
                scaleAlpha(0.40f);
                break;
            case 4:
                scaleAlpha(0.35f);
                break;
            case 5:
                scaleAlpha(0.30f);
                break;
            case 6:
                scaleAlpha(0.25f);
                break;
            case 7:
                scaleAlpha(0.20f);
                break;
            case 8:
                scaleAlpha(0.15f);
                break;
            case 9:
                scaleAlpha(0.10f);
                break;
            case 10:
                scaleAlpha(0.05f);
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                scaleAlpha(0.0f);
                break;
            case 16:
                scaleAlpha(0.05f);
                break;
            case 17:
                scaleAlpha(0.10f);
                break;
            case 18:
                scaleAlpha(0.15f);
                break;
            case 19:
                scaleAlpha(0.20f);
                break;
            case 20:
                scaleAlpha(0.25f);
                break;
            case 21:
                scaleAlpha(0.30f);
                break;
            case 22:
                scaleAlpha(0.35f);
                break;
            case 23:
                scaleAlpha(0.40f);
                break;
        }

        int dropCount = 10;

        // bestMemory is fixed at 0, so the single case always runs.
        int bestMemory = 0;

        switch (bestMemory) {
            case 0 -> {
                rainFX = new Image[dropCount];
                dropFX = new Image[dropCount];

                for (int k = 0; k < dropCount; k++) {
                    rainFX[k] = ImageLoader.loadImage("/res/gfx/effects/rain.png");
                    dropFX[k] = ImageLoader.loadImage("/res/gfx/effects/rain_drop.png");
                }
            }
        }
    }

    public final void update() {
        // A shower can begin only on a dry update where randomInt(0, 1000, false) returns less
        // than 10.
        if (rainState == 0 && RandomUtil.randomInt(0, 1000, false) < 10) {
            // Needs more than 1800 ticks since the last shower ended, which is 72 real seconds at
            // 40 ms per tick, or 30 game minutes. Because both fields start at 0, the earliest
            // start is after tick 1800.
            if (GameClock.elapsedTicks - (this.rainStartTime + this.rainDuration) > 1800) {
                // The length is drawn between 900 and 2700 ticks, about 36 to 108 real seconds.
                this.rainDuration = RandomUtil.randomLong(900L, 2700L, false);
                this.rainStartTime = GameClock.elapsedTicks;
                rainState = 1;
            }
        }

        if (rainState == 1 && GameClock.elapsedTicks > this.rainStartTime + this.rainDuration) {
            rainState = 0;
        }

        // Before hour 20 the wind comes from randomInt(5, 10, false); from hour 20 on it comes
        // from randomInt(-5, 5, true).
        if (GameClock.hours < 20) {
            this.windOffset = RandomUtil.randomInt(5, 10, false);
        } else {
            this.windOffset = RandomUtil.randomInt(-5, 5, true);
        }

        if (rainState == 1) {
            // Rain lowers the offset by a further randomInt(0, 2, false).
            this.windOffset -= RandomUtil.randomInt(0, 2, false);
        }
    }

    public final void render(Graphics g) {
        if (rainState == 1) {
            // Each frame draws all ten rain images and ten drop images at new random positions;
            // anchor 0 places each image by its top-left corner.
            for (int f = 0; f < this.rainFX.length; f++) {
                g.drawImage(this.rainFX[f],
                        RandomUtil.randomInt(0, GameConfig.screenWidth - 8, false),
                        RandomUtil.randomInt(0, GameConfig.screenHeight - 8, false),
                        0);
                g.drawImage(this.dropFX[f],
                        RandomUtil.randomInt(0, GameConfig.screenWidth - 5, false),
                        RandomUtil.randomInt(0, GameConfig.screenHeight - 3, false),
                        0);
            }
        }

        // This repeats for every frame during minute 0 of each hour. Each repeat rewrites the
        // whole overlay with the same alpha as initialize uses; hours 12 to 15 keep that of 11.
        if (GameClock.minutes == 0) {
            switch (GameClock.hours) {
                case 0:
                case 1:
                case 2:
                    scaleAlpha(0.45f);
                    break;
                case 3:
                    scaleAlpha(0.40f);
                    break;
                case 4:
                    scaleAlpha(0.35f);
                    break;
                case 5:
                    scaleAlpha(0.30f);
                    break;
                case 6:
                    scaleAlpha(0.25f);
                    break;
                case 7:
                    scaleAlpha(0.20f);
                    break;
                case 8:
                    scaleAlpha(0.15f);
                    break;
                case 9:
                    scaleAlpha(0.10f);
                    break;
                case 10:
                    scaleAlpha(0.05f);
                    break;
                case 11:
                    scaleAlpha(0.0f);
                    break;
                case 16:
                    scaleAlpha(0.05f);
                    break;
                case 17:
                    scaleAlpha(0.10f);
                    break;
                case 18:
                    scaleAlpha(0.15f);
                    break;
                case 19:
                    scaleAlpha(0.20f);
                    break;
                case 20:
                    scaleAlpha(0.25f);
                    break;
                case 21:
                    scaleAlpha(0.30f);
                    break;
                case 22:
                    scaleAlpha(0.35f);
                    break;
                case 23:
                    scaleAlpha(0.40f);
                    break;
            }
        }

        // With processAlpha true, the overlay blends with what is already drawn, so alpha 0 leaves
        // the scene as it was.
        g.drawRGB(this.overlayPixels, 0, GameConfig.screenWidth, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, true);
    }

    // keeps the RGB of every pixel and replaces its alpha
    private void scaleAlpha(float amount) {
        for (int u = 0; u < overlayPixels.length; u++) {
            int b = 0xFF & overlayPixels[u];
            int g = 0xFF & overlayPixels[u] >> 8;
            int r = 0xFF & overlayPixels[u] >> 16;
            // Example: amount 0.45 gives (int) (255 * 0.45) = 114 as the new alpha; amount 0 makes
            // the overlay fully transparent.
            overlayPixels[u] = b | g << 8 | r << 16 | ((int) (0xFF * amount)) << 24;
        }
    }
}
