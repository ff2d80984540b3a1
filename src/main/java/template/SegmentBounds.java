package template;

/**
 * Plain holder for a segment's two end points and a step count.
 */
public final class SegmentBounds
{
    public int startX;
    public int startY;
    public int startZ;
    public int endX;
    public int endY;
    public int endZ;
    public int steps;
}
