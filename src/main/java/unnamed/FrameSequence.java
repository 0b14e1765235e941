package unnamed;

public final class FrameSequence
{
    //Provides a simple way to animate
    //     fields, frames - array of int representing tiles or sprites frames as index,
    //                      frameIndex - current frame index (starts w/ 0 as first frame)
    //                      lastFrameTime - last update timestamp in milliseconds
    //                      frameRate - frames per second
    //
    private int[] frames;
    private int frameIndex       = 0;
    private long lastFrameTime;
    /**
     * Used as 1000 / frameRate: 5 gives one frame every 200 ms; 0 would divide by zero.
     */
    private int frameRate        = 5;

    public final void setFrames(int[] newFrames)
    {
        frames = newFrames;
        frameIndex  = 0;
    }

    /**
     * setFrames must come first. This advances at most one frame per call, wrapping from the last
     * index to 0, however long the gap since the last call.
     */
    public final int currentFrame()
    {
        long currentFrameTime = System.currentTimeMillis();
        if (currentFrameTime - lastFrameTime > (1000 / frameRate))
        {
            frameIndex = (frameIndex == frames.length - 1) ? 0 : frameIndex + 1;
            lastFrameTime = currentFrameTime;
        }
        return frames[frameIndex];
    }

    public final void setFrameRate(int frameRate)
    {
        this.frameRate = frameRate;
    }
}
