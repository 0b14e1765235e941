/*
 * Interface for objects that supply an image and an integer kind code.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface Frameable
{
    Image getImage();

    int getKind();
}
