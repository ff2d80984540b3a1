/* Replacement for MascotCapsule Micro3D v3 Effect3D (no registry serves the API): stand-in that keeps light, shading, transparency and texture; nothing is drawn. */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    private Light light;
    private int shading;
    private boolean transparency;
    private Texture texture;

    public Effect3D(Light light, int shading, boolean transparency, Texture texture) {
        this.light = light;
        this.shading = shading;
        this.transparency = transparency;
        this.texture = texture;
    }

    public void setTransparency(boolean transparency) {
        this.transparency = transparency;
    }

    public void setLight(Light light) {
        this.light = light;
    }
}
