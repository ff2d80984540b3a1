package template;

/**
 * Plain holder for the launcher index and the reach, width and power values copied onto that
 * launcher.
 */
public final class SegmentBounds
{
    public int launcherIndex;
    public int reach;
    public int halfWidth;
    public int extendedReach;
    public int extendedHalfWidth;
    public int power;
    public int extendedPower;
}
