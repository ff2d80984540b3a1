/*
 * Holds mutable public state: six booleans, three index arrays, a position and a yaw. The
 * constructor clears every flag; the arrays and position stay null and viewYaw 0 until set.
 */
package template;

import com.mascotcapsule.micro3d.v3.Vector3D;

public final class RenderState
{
    public boolean latching;
    public boolean latchFired;
    public boolean controlsDoors;
    public boolean controlsLaunchers;
    public boolean controlsSegments;
    public boolean pressed;
    public int[] doorIndices;
    public int[] launcherIndices;
    public int[] segmentIndices;
    public Vector3D position;
    public int viewYaw;
    
    public RenderState() {
        this.latching = false;
        this.pressed = false;
        this.controlsDoors = false;
        this.controlsLaunchers = false;
        this.controlsSegments = false;
        this.latchFired = false;
    }
}
