/*
 * Holds two zeroed vectors, with count fixed at 2; dispose clears every slot and then the array
 * itself, leaving vertices null.
 */
package template;

import com.mascotcapsule.micro3d.v3.Vector3D;

final class Vector3DPair
{
    Vector3D[] vertices;
    public int count;
    
    public Vector3DPair() {
        this.vertices = new Vector3D[] { new Vector3D(0, 0, 0), new Vector3D(0, 0, 0) };
        this.count = 2;
    }
    
    public final void dispose() {
        for (int i = 0; i < this.count; ++i) {
            this.vertices[i] = null;
        }
        this.vertices = null;
    }
}
