/* Replacement for MascotCapsule Micro3D v3 Util3D (no registry serves the API): sine and cosine with 4096 per turn, scaled by 4096, written from the game's calls. */
package com.mascotcapsule.micro3d.v3;

public class Util3D {
    public static int sin(int a) {
        return (int) Math.round(Math.sin(a * (2.0 * Math.PI / 4096.0)) * 4096.0);
    }

    public static int cos(int a) {
        return (int) Math.round(Math.cos(a * (2.0 * Math.PI / 4096.0)) * 4096.0);
    }
}
