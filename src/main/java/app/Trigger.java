/*
 * Marks a box region: place copies a point into position and builds bounds from that point and a
 * size, update records whether bounds overlaps a given Actor, and dispose releases bounds. place
 * must run before update, as bounds starts null.
 */
package app;

import com.mascotcapsule.micro3d.v3.Vector3D;

public final class Trigger {
   public boolean triggered;
   public boolean touching;
   Actor bounds;
   public Vector3D position;

   Trigger() {
      touching=false;
      triggered=false;
      position=new Vector3D(0,0,0);
   }

   public final void place(Vector3D v, Vector3D size) {
      this.position.x=v.x;
      this.position.y=v.y;
      this.position.z=v.z;
      bounds=new Actor(v,size);
   }

   public final boolean update(Actor b) {
      touching=bounds.intersectsBox(b);
      return touching;
   }

   public final void dispose() {
      if (bounds!=null)
         bounds.release();
      bounds=null;
      position=null;
   }

   public final void activate() {
      triggered=true;
   }
}
