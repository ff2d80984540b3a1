/* Replacement for MascotCapsule Micro3D v3 Texture (no registry serves the API): stand-in that reads the resource and keeps it; nothing is decoded or drawn. */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Texture {
    private byte[] data;
    private boolean forModel;

    public Texture(String name, boolean forModel) throws IOException {
        this.data = ResourceData.read(name);
        this.forModel = forModel;
    }

    public void dispose() {
        data = null;
    }
}
