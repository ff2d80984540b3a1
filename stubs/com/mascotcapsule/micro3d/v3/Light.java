/* Replacement for MascotCapsule Micro3D v3 Light (no registry serves the API): stand-in that keeps direction and intensities; nothing is lit. */
package com.mascotcapsule.micro3d.v3;

public class Light {
    private Vector3D direction;
    private int dirIntensity;
    private int ambIntensity;

    public Light(Vector3D direction, int dirIntensity, int ambIntensity) {
        this.direction = direction;
        this.dirIntensity = dirIntensity;
        this.ambIntensity = ambIntensity;
    }
}
