package unnamed;

/**
 * Plain mutable pair; GameScreen reuses one instance to pass two HUD bar values.
 */
public final class Vector2
{
    //Standard vector with two components 32-bit float
    public float x;
    public float y;
}
