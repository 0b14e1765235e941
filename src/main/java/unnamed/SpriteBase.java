package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

//Overview: Sprite base class, extends the sprite class of the game package
public class SpriteBase extends Sprite
{
    //Fields    x, y                      : Current sprite position
    //          frameWidth, frameHeight   : sprite width and height
    //          hit*                      : collision area relative to the position
    //          screenX, screenY          : position on screen
    //          animation                 : animation object containing frames
    //          overlay                   : optional overlay sprite


    public float x                   = 0.0f;
    public float y                   = 0.0f;
    public int frameWidth, frameHeight;
    public int hitX, hitY, hitWidth, hitHeight;
    public float screenX             = 0.0f;
    public float screenY             = 0.0f;

    public FrameSequence animation;
    public SpriteBase overlay;

    /**
     * frameWidth and frameHeight are captured once here. For a framed Sprite, getWidth gives one
     * frame's width, not the whole sheet's.
     */
    public SpriteBase(Sprite base)
    {
        super(base);
        frameWidth  = getWidth();
        frameHeight = getHeight();
    }

    public SpriteBase(Image base)
    {
        super(base);
        frameWidth  = getWidth();
        frameHeight = getHeight();
    }

    /**
     * Changes only the float world position; nothing drawn moves until setPos or setPosition is
     * called.
     */
    public final void moveBy(float ox, float oy)
    {
        x += ox;
        y += oy;
    }

    /**
     * Per-frame hook; GameScreen calls it for every level object.
     */
    public void update()
    {

    }

    /**
     * Keeps the float world position and moves the Sprite and any overlay to it, truncating toward
     * zero, e.g. 3.7 becomes 3 and -1.5 becomes -1.
     */
    public final void setPos(float x, float y)
    {
        this.x = x;
        this.y = y;
        setPosition((int)(this.x), (int)(this.y));
        if (overlay != null)
        {
            overlay.setPosition((int)(this.x), (int)(this.y));
        }
    }
}
