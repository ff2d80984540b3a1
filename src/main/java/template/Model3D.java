/*
 * Wraps a micro3d figure with an optional texture and action table, and places and animates it
 * once per frame. One of three pose methods builds a transform (rotation, then a scale-and-offset
 * matrix, then the caller's transform), hands it to the layout and picks the animation frame from
 * elapsed time; draw then renders the figure with that layout. updatePoseScaled uses the pitch,
 * yaw and roll from the setters, while updatePoseTracked and updatePoseRotated rotate about axis
 * by spin degrees and need the model built with hasAxis true. Angles are held in 4096-per-turn
 * units and a 4096 diagonal entry in the matrix is a scale of one.
 */
package template;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class Model3D
{
    public boolean hasActions;
    public boolean hasTexture;
    public boolean stretchY;
    private int pitch;
    private int yaw;
    private int roll;
    public int offsetX;
    public int offsetY;
    public int offsetZ;
    public int frame;
    public int frameCount;
    private int framesPerSecond;
    private int startFrame;
    private int endFrame;
    private int actionIndex;
    AffineTrans transform;
    AffineTrans tempTrans;
    AffineTrans scaleTrans;
    AffineTrans orientation;
    public Vector3D axis;
    public int spin;
    private int[][] matrixData;
    Figure figure;
    FigureLayout layout;
    ActionTable actions;
    Texture texture;

    /**
     * Any exception during setup is printed and swallowed, so fields created after the failing
     * step stay null; the given texture is kept and later disposed by dispose.
     */
    public Model3D(final String figureName, final Texture texture, final String actionsName, final boolean hasAxis) {
        this.transform = null;
        this.tempTrans = null;
        this.scaleTrans = null;
        this.orientation = null;
        this.spin = 0;
        this.matrixData = new int[3][4];
        this.figure = null;
        this.layout = null;
        this.actions = null;
        this.texture = null;
        try {
            this.transform = new AffineTrans();
            this.tempTrans = new AffineTrans();
            this.scaleTrans = new AffineTrans();
            this.transform.setIdentity();
            this.tempTrans.setIdentity();
            this.scaleTrans.setIdentity();
            this.pitch = 0;
            this.yaw = 0;
            this.roll = 0;
            this.offsetX = 0;
            this.offsetY = 0;
            this.offsetZ = 0;
            this.stretchY = false;
            if (hasAxis) {
                this.axis = new Vector3D(0, 0, 0);
                this.orientation = new AffineTrans();
                this.orientation.setIdentity();
            }
            else {
                this.axis = null;
                this.orientation = null;
            }
            this.layout = new FigureLayout();
            this.figure = new Figure(figureName);
            if (texture == null) {
                this.hasTexture = false;
                this.texture = null;
            }
            else {
                this.texture = texture;
                this.hasTexture = true;
            }
            if (actionsName == null) {
                this.hasActions = false;
                this.actions = null;
            }
            else {
                this.actions = new ActionTable(actionsName);
                this.hasActions = true;
            }
            this.resetState();
        }
        catch (Exception ex) {
            System.out.println("Exception in Mcmodel constructor string " + ex);
        }
    }
    
    /**
     * Applies the texture and sets animation to action 0, playing every frame of it at 24 frames
     * per second; without actions all animation fields are zero and the pose methods skip posture
     * updates.
     */
    private void resetState() {
        if (this.hasTexture) {
            this.figure.setTexture(this.texture);
        }
        if (this.hasActions) {
            this.frame = 0;
            // frame counts are reported in 16.16 fixed point
            this.frameCount = this.actions.getNumFrames(0) / 65536;
            // With 24 frames per second the pose methods use 1000 / 24 = 41 ms per frame, the
            // integer quotient.
            this.framesPerSecond = 24;
            this.startFrame = 0;
            this.endFrame = this.frameCount;
            this.actionIndex = 0;
            this.actions.getNumActions();
        }
        else {
            this.frame = 0;
            this.frameCount = 0;
            this.framesPerSecond = 0;
            this.startFrame = 0;
            this.endFrame = 0;
            this.actionIndex = 0;
        }
    }
    
    public final void setCenter(final int x, final int y) {
        this.layout.setCenter(x, y);
    }
    
    public final void setPerspective(final int near, final int far, final int width, final int height) {
        try {
            this.layout.setPerspective(128, 32767, width, height);
        }
        catch (Exception e) {
            System.out.println(" Exception in the setPerspective " + e);
        }
    }
    
    public final void setFieldOfView(final int near, final int far, final int degrees) {
        try {
            // Multiplies before dividing to keep precision: 60 degrees gives 245760 / 360 = 682 in
            // 4096-per-turn units.
            this.layout.setPerspective(near, far, 4096 * degrees / 360);
        }
        catch (Exception ex) {}
    }
    
    public final void setPitch(final int degrees) {
        // Wraps to one turn, then scales: 45 becomes 45 * 4096 / 360 = 512, and 405 the same.
        this.pitch = degrees % 360 * 4096 / 360;
    }
    
    public final void setYaw(final int degrees) {
        this.yaw = degrees % 360 * 4096 / 360;
    }
    
    public final void setRoll(final int degrees) {
        this.roll = degrees % 360 * 4096 / 360;
    }
    
    public final void updatePoseScaled(final AffineTrans affineTrans, final long elapsedMs, final boolean small) {
        this.transform.setIdentity();
        this.scaleTrans.setIdentity();
        this.tempTrans.setIdentity();
        this.tempTrans.setRotation(new Vector3D(4096, 0, 0), this.pitch);
        // Each mul puts the new rotation on the left, so the finished rotation is roll times yaw
        // times pitch, with pitch applied to the figure first.
        this.transform.mul(this.tempTrans, this.transform);
        this.tempTrans.setIdentity();
        this.tempTrans.setRotation(new Vector3D(0, 4096, 0), this.yaw);
        this.transform.mul(this.tempTrans, this.transform);
        this.tempTrans.setIdentity();
        this.tempTrans.setRotation(new Vector3D(0, 0, 4096), this.roll);
        this.transform.mul(this.tempTrans, this.transform);
        // The diagonal is the scale in 4096 units: 512 shrinks to one eighth when small is set,
        // 4096 keeps full size; the last column carries the offsets.
        if (small) {
            this.matrixData[0][0] = 512;
        }
        else {
            this.matrixData[0][0] = 4096;
        }
        this.matrixData[0][1] = 0;
        this.matrixData[0][2] = 0;
        this.matrixData[0][3] = this.offsetX;
        this.matrixData[1][0] = 0;
        if (small) {
            this.matrixData[1][1] = 512;
        }
        else {
            this.matrixData[1][1] = 4096;
        }
        // stretchY overrides only the Y scale: 4096 for a small model (eight times its other axes)
        // or 10000 for a full one (about 2.44 times).
        if (this.stretchY) {
            if (small) {
                this.matrixData[1][1] = 4096;
            }
            else {
                this.matrixData[1][1] = 10000;
            }
        }
        this.matrixData[1][2] = 0;
        this.matrixData[1][3] = this.offsetY;
        this.matrixData[2][0] = 0;
        this.matrixData[2][1] = 0;
        if (small) {
            this.matrixData[2][2] = 512;
        }
        else {
            this.matrixData[2][2] = 4096;
        }
        this.matrixData[2][3] = this.offsetZ;
        this.scaleTrans.set(this.matrixData);
        // Scale and offsets act after the rotation and the caller's transform goes last, giving
        // caller times scale times rotation.
        this.transform.mul(this.scaleTrans, this.transform);
        this.transform.mul(affineTrans, this.transform);
        this.layout.setAffineTrans(this.transform);
        if (this.hasActions) {
            // Frame index from elapsed time: at 41 ms per frame, 2000 ms gives 48, and with 40
            // frames the modulo wraps it to 8; setPosture takes it back in 16.16 fixed point as 8
            // * 65536.
            this.frame = (int)(elapsedMs / (1000 / this.framesPerSecond)) % (this.endFrame - this.startFrame);
            if (this.frame >= this.endFrame) {
                this.frame = this.startFrame;
            }
            this.figure.setPosture(this.actions, this.actionIndex, this.frame * 65536);
        }
    }
    
    public final void updatePoseTracked(final AffineTrans affineTrans, final long elapsedMs) {
        this.transform.setIdentity();
        this.scaleTrans.setIdentity();
        this.tempTrans.setIdentity();
        // spin is in degrees: 90 gives 1024 in 4096-per-turn units.
        this.tempTrans.setRotation(this.axis, this.spin * 4096 / 360);
        this.transform.mul(this.tempTrans, this.transform);
        // Appends the stored orientation and saves the product back, so spin is added on every
        // call: 5 degrees per call reaches 50 degrees after ten calls.
        this.transform.mul(this.transform, this.orientation);
        this.orientation.set(this.transform);
        this.matrixData[0][0] = 4096;
        this.matrixData[0][1] = 0;
        this.matrixData[0][2] = 0;
        this.matrixData[0][3] = this.offsetX;
        this.matrixData[1][0] = 0;
        this.matrixData[1][1] = 4096;
        this.matrixData[1][2] = 0;
        this.matrixData[1][3] = this.offsetY;
        this.matrixData[2][0] = 0;
        this.matrixData[2][1] = 0;
        this.matrixData[2][2] = 4096;
        this.matrixData[2][3] = this.offsetZ;
        this.scaleTrans.set(this.matrixData);
        // Unit scale on all axes; only the offsets come from fields.
        this.transform.mul(this.scaleTrans, this.transform);
        this.transform.mul(affineTrans, this.transform);
        this.layout.setAffineTrans(this.transform);
        if (this.hasActions) {
            this.frame = (int)(elapsedMs / (1000 / this.framesPerSecond)) % (this.endFrame - this.startFrame);
            if (this.frame >= this.endFrame) {
                this.frame = this.startFrame;
            }
            this.figure.setPosture(this.actions, this.actionIndex, this.frame * 65536);
        }
    }
    
    public final void updatePoseRotated(final AffineTrans affineTrans, final long elapsedMs) {
        this.transform.setIdentity();
        this.scaleTrans.setIdentity();
        this.tempTrans.setIdentity();
        // Uses only the current spin, unlike updatePoseTracked, so the angle does not build up
        // between calls and orientation is not touched.
        this.tempTrans.setRotation(this.axis, this.spin * 4096 / 360);
        this.transform.mul(this.tempTrans, this.transform);
        this.matrixData[0][0] = 4096;
        this.matrixData[0][1] = 0;
        this.matrixData[0][2] = 0;
        this.matrixData[0][3] = this.offsetX;
        this.matrixData[1][0] = 0;
        this.matrixData[1][1] = 4096;
        this.matrixData[1][2] = 0;
        this.matrixData[1][3] = this.offsetY;
        this.matrixData[2][0] = 0;
        this.matrixData[2][1] = 0;
        this.matrixData[2][2] = 4096;
        this.matrixData[2][3] = this.offsetZ;
        this.scaleTrans.set(this.matrixData);
        this.transform.mul(this.scaleTrans, this.transform);
        this.transform.mul(affineTrans, this.transform);
        this.layout.setAffineTrans(this.transform);
        if (this.hasActions) {
            this.frame = (int)(elapsedMs / (1000 / this.framesPerSecond)) % (this.endFrame - this.startFrame);
            if (this.frame >= this.endFrame) {
                this.frame = this.startFrame;
            }
            this.figure.setPosture(this.actions, this.actionIndex, this.frame * 65536);
        }
    }
    
    public final void draw(final Graphics3D graphics3D, final int x, final int y, final Effect3D effect3D) {
        // Draws with whatever transform and posture the last pose method set on the layout and
        // figure.
        graphics3D.renderFigure(this.figure, x, y, this.layout, effect3D);
    }
    
    public final void dispose() {
        if (this.transform != null) {
            this.transform = null;
        }
        if (this.tempTrans != null) {
            this.tempTrans = null;
        }
        if (this.scaleTrans != null) {
            this.scaleTrans = null;
        }
        if (this.orientation != null) {
            this.orientation = null;
        }
        if (this.texture != null) {
            // The texture passed to the constructor is disposed here, so a texture shared by
            // several models is disposed along with the first one disposed.
            this.texture.dispose();
            this.texture = null;
        }
        if (this.axis != null) {
            this.axis = null;
        }
        for (int i = 0; i < 3; ++i) {
            this.matrixData[i] = null;
        }
        this.matrixData = null;
        if (this.actions != null) {
            this.actions.dispose();
            this.actions = null;
        }
        if (this.layout != null) {
            this.layout = null;
        }
        if (this.figure != null) {
            this.figure.dispose();
            this.figure = null;
        }
    }
}
