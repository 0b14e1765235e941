/*
 * Shared globals: a small plain system font, the screen size, and the current and previous key
 * codes, where -999 means no key.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class GameConfig {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int screenWidth;
    public static int screenHeight;

    public static int currentInput = -999;
    public static int previousInput = -999;
}
