package template;

import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Four reusable vectors for a rail piece that takes four points; count bounds the loop in dispose.
 */
class CurvePiece
{
    Vector3D[] vertices;
    public int count;

    public CurvePiece() {
        this.vertices = new Vector3D[] { new Vector3D(0, 0, 0), new Vector3D(0, 0, 0),
                new Vector3D(0, 0, 0), new Vector3D(0, 0, 0) };
        this.count = 4;
    }

    public final void dispose() {
        // count stays 4 and vertices becomes null, so a second dispose throws
        // NullPointerException.
        for (int i = 0; i < this.count; ++i) {
            this.vertices[i] = null;
        }
        this.vertices = null;
    }
}
