package template;

import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Plain holder of render flags and data; only the flags get defaults here, the arrays and position
 * stay null.
 */
public final class RenderState
{
    public boolean active;
    public boolean latchFired;
    public boolean locked;
    public boolean hidden;
    public boolean selected;
    public boolean paused;
    public int[] indices;
    public int[] weights;
    public int[] counts;
    public Vector3D position;
    public int level;
    
    public RenderState() {
        this.active = false;
        this.paused = false;
        this.locked = false;
        this.hidden = false;
        this.selected = false;
        this.latchFired = false;
    }
}
