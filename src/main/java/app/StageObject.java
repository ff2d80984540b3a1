package app;

import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Holds a map object's point count, points, indices and timer state. It starts inactive, with a
 * default 185x10x185 box at the origin.
 */
final class StageObject{

    public byte pointCount;
    public Vector3D[] points;
    public int[] indices;
    public int count;

    public Vector3D position=new Vector3D(0,0,0);
    int timer;
    boolean active;
    Actor bounds;


    public StageObject() {
      count=0;
      timer=0;
      active=false;
      bounds=new Actor(position, new Vector3D(185,10,185));
   }
}
