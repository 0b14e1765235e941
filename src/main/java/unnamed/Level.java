package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds the tile map, the static objects and the hero in world coordinates; render converts them
 * to screen coordinates each frame.
 */
public final class Level
{
    public int mapPixelWidth, mapPixelHeight;
    private float cameraX, cameraY;

    private TileMap tileMap;
    public RainEffect rainEffect = new RainEffect();
    public PlayerSprite hero;

    public SpriteBase[] objects;

    public Level()
    {
        rainEffect.initialize(0, 10);
    }

    /**
     * Parses "/res/maps/<levelName>.samf". Every field is found with indexOf after the previous
     * separator, so a missing separator or a non-numeric field throws out of load.
     */
    public final void load(String levelName)
    {
        StringBuffer levelData = new StringBuffer();
        //Read level data file
        DataInputStream in = null;
        try
        {
            in = new DataInputStream(
                    getClass().getResourceAsStream("/res/maps/" + levelName + ".samf"));
            int b;
            while ((b = in.read()) != -1)
            {
                int character = b;
                //Shift bytes 0xC0-0xFF up by 0x350
                //    (Windows-1251 Cyrillic letters to their Unicode code points)
                if (b >= 0xc0 && b <= 0xff)
                {
                    // Example: byte 0xC0 becomes char 0x410.
                    character += 0x350;
                }
                //Discard spaces, new lines etc.
                if (character != 0x20 &&
                        character != 0x0a &&
                        character != 0x0d)
                {
                    // Spaces are dropped everywhere, including inside file names; tabs are kept.
                    levelData.append((char)character);
                }
            }
            in.close();
        }
        catch (IOException e)
        {
            try
            {
                in.close();
            }
            catch (IOException f)
            {
                System.out.println(f.toString());
            }
            System.out.println(e.toString());
        }
        //remove comments written in [square brackets]
        int start = 0;
        boolean inComment = false;

        // After a "]" the index is rewound to the comment start, so the text that slides into
        // place is scanned too. A later "[" before the "]" restarts the comment, so "a[b[c]d"
        // becomes "a[bd". An unclosed "[" stays in the data.
        for (int i = 0; i < levelData.length(); i ++)
        {
            if (levelData.charAt(i) == '[')
            {
                start     = i;
                inComment = true;
            }
            if (levelData.charAt(i) == ']' && inComment == true)
            {
                levelData.delete(start, i + 1);
                inComment = false;
                //continue right after the removed comment
                i = start - 1;
            }
        }

        // Layout after stripping, e.g.
        // "tiles.png;3,2;16,16;1,2,3,4,5,6;1;rock.png,40,80,0,8,16,8;100,60;".
        String levelText = levelData.toString();
        //Split output data and setup the maps
        int mapImageFromR = levelText.indexOf(";", 0);
        // Everything before the first ";" is the tileset file name, e.g. "tiles.png" gives
        // "/res/gfx/tilesets/tiles.png".
        String mapImage   = "/res/gfx/tilesets/" + levelText.substring(0, mapImageFromR);
        int mapColsFromR  = mapImageFromR + 1;
        int mapColsToR    = levelText.indexOf(",", mapColsFromR);
        int    mapCols    = Integer.parseInt(levelText.substring(mapColsFromR, mapColsToR));
        int mapRowsFromR  = mapColsToR + 1;
        int mapRowsToR    = levelText.indexOf(";", mapRowsFromR);
        int    mapRows    = Integer.parseInt(levelText.substring(mapRowsFromR, mapRowsToR));
        int mapTileWFromR = mapRowsToR + 1;
        int mapTileWToR   = levelText.indexOf(",", mapTileWFromR);
        int    mapTileW   = Integer.parseInt(levelText.substring(mapTileWFromR, mapTileWToR));
        int mapTileHFromR = mapTileWToR + 1;
        int mapTileHToR   = levelText.indexOf(";", mapTileHFromR);
        int    mapTileH   = Integer.parseInt(levelText.substring(mapTileHFromR, mapTileHToR));
        //Map tile index array
        //    data format: imagepath;cols,rows;tilewidth,tileheight;index,index,...,index;objects
        int[]  arr        = new int[mapCols * mapRows];
        // mapTileHToR is reused as the cursor. Every cell but the last ends with ","; the last
        // ends with ";". For a 3 x 2 map, five cells are read here and the sixth below.
        for (int i = 0; i < arr.length - 1; i ++)
        {
            int tileIndexFromR = mapTileHToR + 1;
            mapTileHToR = levelText.indexOf(",", tileIndexFromR);
            arr[i] = Integer.parseInt(levelText.substring(tileIndexFromR, mapTileHToR));
        }
        int    tileIndexToR = levelText.indexOf(";", mapTileHToR + 1);
        // A map with 0 cols or rows throws here, since the index becomes -1.
        arr[arr.length - 1] = Integer.parseInt(levelText.substring(mapTileHToR + 1, tileIndexToR));
        //Set up tile grid/map
        tileMap = new TileMap(ImageLoader.loadImageOrPlaceholder(mapImage), mapCols, mapRows, mapTileW, mapTileH);
        tileMap.fillCells(arr);
        // World size in pixels, e.g. 20 cols of 16 px give 320. render clamps the camera with
        // these.
        mapPixelWidth = mapCols * mapTileW;
        mapPixelHeight = mapRows * mapTileH;
        //Map objects
        int mapObjStartAt = tileIndexToR + 1;
        int mapObjEndAt = levelText.indexOf(";", mapObjStartAt);
        //Set object list size
        int mapObjectCount = Integer.parseInt(levelText.substring(mapObjStartAt, mapObjEndAt));
        objects = new SpriteBase[mapObjectCount];

        //Iterate current object definition line
        for (int n = 0; n < objects.length; n ++)
        {
            //Read through the string and initialize objects (and their adjacent collision boxes)
            //Read sprite sheet image file path
            int mapObjImagePathStart = mapObjEndAt + 1;
            int mapObjImagePathEnd   = levelText.indexOf(",", mapObjImagePathStart);
            objects[n] = new SpriteBase(ImageLoader.loadImageOrPlaceholder(
                    "/res/gfx/objects/" + levelText.substring(mapObjImagePathStart, mapObjImagePathEnd)));
            // An optional overlay uses the same file name with "[" in front. When it exists, the
            // image is loaded a second time for the overlay.
            if(ImageLoader.loadImage("/res/gfx/objects/[" + levelText.substring(mapObjImagePathStart, mapObjImagePathEnd)) != null)
            {
                objects[n].overlay = new SpriteBase(ImageLoader.loadImageOrPlaceholder(
                        "/res/gfx/objects/[" + levelText.substring(mapObjImagePathStart, mapObjImagePathEnd)));
            }
            //Read x coord
            int mapObjXPosStart = mapObjImagePathEnd + 1;
            // Object x and y are world pixels; render later overwrites only the Sprite's screen
            // position.
            int mapObjXPosEnd   = levelText.indexOf(",", mapObjXPosStart);
            int mapObjXPos      = Integer.parseInt(levelText.substring(mapObjXPosStart, mapObjXPosEnd));
            //Read y coord
            int mapObjYPosStart = mapObjXPosEnd + 1;
            int mapObjYPosEnd   = levelText.indexOf(",", mapObjYPosStart);
            int mapObjYPos      = Integer.parseInt(levelText.substring(mapObjYPosStart, mapObjYPosEnd));
            //Set sprite position
            objects[n].setPos(mapObjXPos, mapObjYPos);
            //Read hitbox attributes
            int hitboxXOffsetStart  = mapObjYPosEnd + 1;
            int hitboxXOffsetEnd    = levelText.indexOf(",", hitboxXOffsetStart);
            int hitboxXOffset     = Integer.parseInt(levelText.substring(hitboxXOffsetStart, hitboxXOffsetEnd));

            int hitboxYOffsetStart  = hitboxXOffsetEnd + 1;
            int hitboxYOffsetEnd    = levelText.indexOf(",", hitboxYOffsetStart);
            int hitboxYOffset     = Integer.parseInt(levelText.substring(hitboxYOffsetStart, hitboxYOffsetEnd));

            int hitboxWidthStart    = hitboxYOffsetEnd + 1;
            int hitboxWidthEnd      = levelText.indexOf(",", hitboxWidthStart);
            int hitboxWidth       = Integer.parseInt(levelText.substring(hitboxWidthStart, hitboxWidthEnd));

            int hitboxHeightStart   = hitboxWidthEnd + 1;
            // mapObjEndAt moves to this record's ";", so the next record, and after the last one
            // the hero start, are read from there.
            mapObjEndAt             = levelText.indexOf(";", hitboxHeightStart);
            int hitboxHeight      = Integer.parseInt(levelText.substring(hitboxHeightStart, mapObjEndAt));
            //Set hitbox attributes
            objects[n].hitX = hitboxXOffset;
            objects[n].hitY = hitboxYOffset;
            objects[n].hitWidth  = hitboxWidth;
            objects[n].hitHeight = hitboxHeight;
        }
        //player start position
        int heroStartAtXFrom = mapObjEndAt + 1;
        // The hero start "x,y;" follows the last object; with a count of 0 it follows the count
        // directly.
        int heroStartAtXTo   = levelText.indexOf(",", heroStartAtXFrom);
        int heroStartXPos    = Integer.parseInt(levelText.substring(heroStartAtXFrom, heroStartAtXTo));

        int heroStartAtYFrom = heroStartAtXTo + 1;
        int heroStartAtYTo   = levelText.indexOf(";", heroStartAtYFrom);
        int heroStartYPos    = Integer.parseInt(levelText.substring(heroStartAtYFrom, heroStartAtYTo));

        // hero sprite sheet and frame size are fixed,
        // only the position comes from the map file
        final int frameHeight = 42, frameWidth = 21;
        // MIDP requires hero.png's width and height to be whole multiples of 21 and 42.
        hero = new PlayerSprite(
                new Sprite(ImageLoader.loadImageOrPlaceholder("/res/gfx/hero.png"), frameWidth, frameHeight));
        hero.setPos(heroStartXPos, heroStartYPos);

        //Objects are displayed "layer drawing"
        //Objects with larger y values (lower) are drawn later, in front of objects with smaller y values (higher)

        sortByY();

    }

    //Objects are sorted w/ bubble sort by y coords
    //so the layer drawing effect is kept.
    //

    private void sortByY()
    {
        // Ascending bubble sort on y. Only strictly greater pairs swap, so objects with equal y
        // keep file order; an empty array skips both loops. render relies on this order to place
        // the hero.
        for (int n = objects.length - 1; n >= 0; n --)
        {
            for (int i = 0; i < n; i++)
            {
                // sort
                if (objects[i].y > objects[i + 1].y)
                {
                    SpriteBase backup = objects[i];
                    objects[i]     = objects[i + 1];
                    objects[i + 1] = backup;
                }
            }
        }


    }

    //true if the hitbox of r1 lies completely inside the hitbox of r2
    private static boolean isInside(SpriteBase r1, SpriteBase r2)
    {
        // Edges may touch: equal bounds still count as inside.
        if (r1.x + r1.hitX >= r2.x + r2.hitX &&
            r1.x + r1.hitX + r1.hitWidth  <= r2.x + r2.hitX + r2.hitWidth  &&
            r1.y + r1.hitY >= r2.y + r2.hitY &&
            r1.y + r1.hitY + r1.hitHeight <= r2.y + r2.hitY + r2.hitHeight    )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Facing 1 pushes the hero up, 2 down, 3 right and 4 left, two pixels per step. Any other
     * facing sets pendingReset without moving the hero.
     */
    public final void resolveCollisions()
    {
        for (int n = 0; n < objects.length; n ++)
        {
            // While pendingReset is set, turnHero keeps the hero in state 2; only a new facing
            // clears it.
            if (isInside(hero, objects[n]))
            {
                //block further movement until the facing changes
                hero.pendingReset = true;

                //collision reset procedure:
                //push the hero back against its facing in steps of 2 until it is free again
                switch (hero.facing)
                {
                    case 1:
                    {
                        // Ends because each 2 px step shifts the hero's box, and containment fails
                        // once one of its edges leaves the object's box.
                        while (isInside(hero, objects[n]))
                        {
                            hero.setPos(hero.x, hero.y - 2);
                        }
                        break;
                    }
                    case 2:
                    {
                        while (isInside(hero, objects[n]))
                        {
                            hero.setPos(hero.x, hero.y + 2);
                        }
                        break;
                    }
                    case 3:
                    {
                        while (isInside(hero, objects[n]))
                        {
                            hero.setPos(hero.x + 2, hero.y);
                        }
                        break;
                    }
                    case 4:
                    {
                        while (isInside(hero, objects[n]))
                        {
                            hero.setPos(hero.x - 2, hero.y);
                        }
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The camera centres the hero, e.g. screen 240, hero.x 500, frameWidth 21 gives -(500 + 10 -
     * 120) = -390; frameWidth / 2 is integer division.
     */
    public final void render(Graphics graphics)
    {
        //
        //Level render process:
        //
        //Update the camera position
        //Limit camera horizontally
        //Limit camera vertically
        //Update the tile map position
        //Update all objects and overlays
        //Update player screen position
        //Draw tile map
        //Draw objects
        //Draw overlays
        //


        //Update world render position according to actor position
        cameraX = - (hero.x + hero.frameWidth  / 2 - (GameConfig.screenWidth  >> 1));
        cameraY = - (hero.y + hero.frameHeight / 2 - (GameConfig.screenHeight >> 1));

        //Stops when reaching border of map (limits camera to map borders)
        if (cameraX > 0)
        {
            cameraX = 0.0f;
        }
        // If the map is narrower than the screen, this clamp wins: screen 240 and map 200 give
        // cameraX 40.
        if (cameraX < GameConfig.screenWidth - mapPixelWidth)
        {
            cameraX = GameConfig.screenWidth - mapPixelWidth;
        }
        if (cameraY > 0)
        {
            cameraY = 0.0f;
        }
        if (cameraY < GameConfig.screenHeight - mapPixelHeight)
        {
            cameraY = GameConfig.screenHeight - mapPixelHeight;
        }

        // Truncated to int for the tile layer; objects get the same truncation below, so they stay
        // aligned with it.
        tileMap.setPosition((int)(cameraX), (int)(cameraY));

        //----Move the objects according to camera moves----//

        for (int n = 0; n < objects.length; n ++)
        {
            // Uses setPosition, not setPos, so the objects keep their world x and y.
            objects[n].setPosition(
                    (int)(objects[n].x + cameraX),
                    (int)(objects[n].y + cameraY));
            if (objects[n].overlay != null)
            {
                objects[n].overlay.setPosition(
                        (int)(objects[n].x + cameraX),
                        (int)(objects[n].y + cameraY));
            }

        }

        //Update hero screen pos
        if (hero.x <= (GameConfig.screenWidth >> 1) - hero.frameWidth / 2)
        {
            // screenX and screenY hold the hero's screen position. With screen 240, map 640 and
            // frame 21: x 50 draws at 50, x 600 at 240 - 40 = 200, and anything between 110 and
            // 510 at 110, matching the clamped camera.
            hero.screenX = hero.x;
        }
        else if (hero.x >= mapPixelWidth - ((GameConfig.screenWidth >> 1) + hero.frameWidth /  2))
        {
            hero.screenX = GameConfig.screenWidth - (mapPixelWidth - hero.x);
        }
        else
        {
            hero.screenX = (GameConfig.screenWidth   >> 1) - hero.frameWidth / 2;
        }
        if (hero.y <= (GameConfig.screenHeight >> 1) - hero.frameHeight / 2)
        {
            hero.screenY = hero.y;
        }
        else if (hero.y >= mapPixelHeight - ((GameConfig.screenHeight >> 1) + hero.frameHeight / 2))
        {
            hero.screenY = GameConfig.screenHeight - (mapPixelHeight - hero.y);
        }
        else
        {
            hero.screenY = (GameConfig.screenHeight >> 1) - hero.frameHeight / 2;
        }

        // setPosition keeps hero.x and hero.y in world coordinates for collisions and the camera.
        hero.setPosition((int)(hero.screenX), (int)(hero.screenY));

        //Paint everything BEFORE drawing any overlays
        
        //Paint map
        tileMap.paint(graphics);
        
        //Paint sprites
        boolean heroDrawn = false;
        // The hero is painted before the first object whose y + hitY is greater, right after one
        // that is equal, or after the last object if all are smaller, or alone if there are none.
        for (int n = 0; n < objects.length; n ++)
        {
            SpriteBase currentObject = objects[n];
            if (currentObject.y + currentObject.hitY < hero.y + hero.hitY)
            {
                currentObject.paint(graphics);

                if (n == objects.length - 1) // draw hero in front of all previous objects
                {
                    hero.paint(graphics);
                    heroDrawn = true;
                }
            }
            else
            {
                if (currentObject.y + currentObject.hitY > hero.y + hero.hitY)
                {
                    //current objects[n] has bigger value -> lower position -> in front of actor
                    if (heroDrawn == false)
                    {
                        hero.paint(graphics);
                        heroDrawn   = true;
                    }
                    currentObject.paint(graphics);
                }
                else
                {
                    currentObject.paint(graphics);
                    if (heroDrawn == false)
                    {
                        hero.paint(graphics);
                        heroDrawn   = true;
                    }
                }
            }
        }
        if (heroDrawn == false)
        {
            hero.paint(graphics);
        }
        //Draw overlays as the last element
        for (int n = 0; n < objects.length; n ++)
        {
            // Overlays are painted after every sprite and the hero, so they always cover the hero.
            if(objects[n].overlay != null)
            {
                objects[n].overlay.paint(graphics);
            }
        }
        // Drawn last, above the overlays.
        rainEffect.render(graphics);
    }
}
