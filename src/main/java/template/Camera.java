/*
 * Builds a micro3d view transform: the public position fields become the eye, the target and up
 * vectors are rotated by pitch, yaw and roll, and lookAt stores the result in view. Angle setters
 * store values in 4096-per-turn units and nothing changes view until updateView runs, so set
 * position and angles first. The eye and target vectors are the caller's objects held by
 * reference, and updateView and setTarget write into them.
 */
package template;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class Camera
{
    public AffineTrans view;
    private Vector3D eye;
    private Vector3D target;
    private Vector3D up;
    public int posX;
    public int posY;
    public int posZ;
    private int pitch;
    public int yaw;
    private int roll;
    private AffineTrans tempX;
    private AffineTrans tempRot;
    AffineTrans orientation;
    
    public Camera(final Vector3D eye, final Vector3D target, final Vector3D up) {
        this.posX = 0;
        this.posY = 0;
        this.posZ = 0;
        this.pitch = 0;
        this.yaw = 0;
        this.roll = 0;
        this.tempX = new AffineTrans();
        this.tempRot = new AffineTrans();
        this.orientation = new AffineTrans();
        this.tempX.setIdentity();
        this.tempRot.setIdentity();
        this.orientation.setIdentity();
        this.view = new AffineTrans();
        this.view.setIdentity();
        this.eye = eye;
        this.target = target;
        this.up = up;
    }
    
    public final void setPitch(final int degrees) {
        // Wraps to one turn before scaling: 90 gives 90 * 4096 / 360 = 1024 and 450 gives the
        // same; negative input stays negative, -90 giving -1024.
        this.pitch = degrees % 360 * 4096 / 360;
    }
    
    public final void setYaw(final int degrees) {
        this.yaw = degrees % 360 * 4096 / 360;
    }
    
    public final void setRoll(final int degrees) {
        this.roll = degrees % 360 * 4096 / 360;
    }
    
    public final void setPitch(final float degrees) {
        // The float form scales first and wraps after: 450.0 gives 5120 % 4096 = 1024, and
        // fractions truncate, 90.5 giving 1029.
        this.pitch = (int)(degrees * 4096.0f / 360.0f % 4096.0f);
    }
    
    public final void setYaw(final float degrees) {
        this.yaw = (int)(degrees * 4096.0f / 360.0f % 4096.0f);
    }
    
    public final void setRoll(final float degrees) {
        this.roll = (int)(degrees * 4096.0f / 360.0f % 4096.0f);
    }
    
    public final void updateView() {
        this.view.setIdentity();
        this.tempRot.setIdentity();
        this.orientation.setIdentity();
        this.eye.set(this.posX, this.posY, this.posZ);
        this.tempRot.setIdentity();
        this.tempRot.setRotation(new Vector3D(4096, 0, 0), this.pitch);
        // Each mul puts the new rotation on the left, so the finished orientation is roll times
        // yaw times pitch and pitch acts on the vectors first.
        this.orientation.mul(this.tempRot, this.orientation);
        this.tempRot.setIdentity();
        this.tempRot.setRotation(new Vector3D(0, 4096, 0), this.yaw);
        this.orientation.mul(this.tempRot, this.orientation);
        this.tempRot.setIdentity();
        this.tempRot.setRotation(new Vector3D(0, 0, 4096), this.roll);
        this.orientation.mul(this.tempRot, this.orientation);
        // Target and up are rotated about the origin, not about the eye, before lookAt uses them.
        final Vector3D rotatedTarget = this.orientation.transform(this.target);
        final Vector3D rotatedUp = this.orientation.transform(this.up);
        this.view.lookAt(this.eye, rotatedTarget, rotatedUp);
    }
    
    public final void setTarget(final Vector3D vector3D) {
        this.target.setX(vector3D.getX());
        this.target.setY(vector3D.getY());
        this.target.setZ(vector3D.getZ());
    }
    
    public final void dispose() {
        this.view = null;
        this.posX = 0;
        this.posY = 0;
        this.posZ = 0;
        this.pitch = 0;
        this.yaw = 0;
        this.roll = 0;
        this.tempX = null;
        this.tempRot = null;
        this.orientation = null;
        this.eye = null;
        this.target = null;
        this.up = null;
    }
}
