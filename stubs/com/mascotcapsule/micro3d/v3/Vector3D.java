/* Replacement for MascotCapsule Micro3D v3 Vector3D (no registry serves the API): 4096 fixed-point vector math written from the game's calls. */
package com.mascotcapsule.micro3d.v3;

public class Vector3D {
    public int x;
    public int y;
    public int z;

    public Vector3D() {
    }

    public Vector3D(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3D(Vector3D v) {
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Scales this vector in place to length 4096; the zero vector stays zero. */
    public void unit() {
        long lx = x;
        long ly = y;
        long lz = z;
        long sq = lx * lx + ly * ly + lz * lz;
        if (sq == 0L) {
            return;
        }
        double len = Math.sqrt((double) sq);
        x = (int) Math.round(lx * 4096.0 / len);
        y = (int) Math.round(ly * 4096.0 / len);
        z = (int) Math.round(lz * 4096.0 / len);
    }

    /** Raw sum of products (not divided by 4096). */
    public int innerProduct(Vector3D v) {
        return x * v.x + y * v.y + z * v.z;
    }

    /** Raw sum of products (not divided by 4096). */
    public static int innerProduct(Vector3D a, Vector3D b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }
}
