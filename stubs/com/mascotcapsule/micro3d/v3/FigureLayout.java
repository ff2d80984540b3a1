/* Replacement for MascotCapsule Micro3D v3 FigureLayout (no registry serves the API): stand-in that keeps center, perspective and transform; nothing is projected. */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    private AffineTrans affine;
    private int centerX;
    private int centerY;
    private int near;
    private int far;
    private int width;
    private int height;
    private int angle;

    public FigureLayout() {
    }

    public void setCenter(int x, int y) {
        this.centerX = x;
        this.centerY = y;
    }

    /** width and height in 4096 fixed point. */
    public void setPerspective(int near, int far, int width, int height) {
        this.near = near;
        this.far = far;
        this.width = width;
        this.height = height;
        this.angle = 0;
    }

    /** angle is the field of view, 4096 per turn. */
    public void setPerspective(int near, int far, int angle) {
        this.near = near;
        this.far = far;
        this.angle = angle;
        this.width = 0;
        this.height = 0;
    }

    public void setAffineTrans(AffineTrans a) {
        this.affine = a;
    }
}
