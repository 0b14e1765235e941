/*
 * Wraps TiledLayer so that one call can fill the whole grid from a flat, row-major array of tile
 * indexes.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public class TileGrid extends TiledLayer {
    public TileGrid(Image image, int columns, int rows, int cellWidth, int cellHeight) {
        super(columns, rows, image, cellWidth, cellHeight);
    }

    public final void fillCells(int[] map) {
        for (int i = 0; i < map.length; ++i) {
            // With 5 columns, index 7 goes to column 2, row 1.
            int k = i % this.getColumns();
            this.setCell(k, (i - k) / this.getColumns(), map[i]);
        }
    }
}
