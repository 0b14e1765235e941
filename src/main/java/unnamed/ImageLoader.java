package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader
{
    /**
     * Returns null instead of throwing, so Level uses it to test whether an optional overlay image
     * exists.
     */
    public static Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Never returns null; any failure yields the 32x32 placeholder below.
     */
    public static Image loadImageOrPlaceholder(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch (Exception e)
        {
            //create placeholder image filled with yellow and w/ string "NULL" on top
            //use it if image can not be loaded due to e.g. missing file
            Image img = Image.createImage(32, 32);
            Graphics graphics = img.getGraphics();
            graphics.setColor(0xFFFF00);
            graphics.fillRect(0, 0, 32, 32);
            graphics.setColor(0xFF0000);
            // Centred with GameConfig.font metrics: x is 16 minus half the text width.
            graphics.drawString("NULL",
                    16 - GameConfig.font.stringWidth("NULL") / 2,
                    16 - GameConfig.font.getHeight() / 2,
                    0);
            return img;
        }
    }
}
