/* Replacement for MascotCapsule Micro3D v3 Graphics3D (no registry serves the API): stand-in renderer that keeps the bound Graphics and draws nothing. */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private Graphics bound;

    public Graphics3D() {
    }

    public void bind(Graphics g) {
        this.bound = g;
    }

    /**
     * Draws nothing, unlike Micro3D.
     */
    public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
    }

    public void flush() {
    }

    public void release(Graphics g) {
        this.bound = null;
    }
}
