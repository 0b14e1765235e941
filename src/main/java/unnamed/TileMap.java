package unnamed;

import javax.microedition.lcdui.Image;

public final class TileMap extends TileGrid
{
    //Just a tile layer used as a map
    //     w/ constructor passing through to TileGrid
    //
    public TileMap(Image img, int columns, int rows, int tileWidth, int tileHeight)
    {
        // Level passes cols and rows from the map file, then fills exactly cols * rows cells.
        super(img, columns, rows, tileWidth, tileHeight);
    }
}
