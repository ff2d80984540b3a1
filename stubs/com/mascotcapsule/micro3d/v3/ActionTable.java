/* Replacement for MascotCapsule Micro3D v3 ActionTable (no registry serves the API): stand-in that reads the resource and reports one action of one frame; nothing is parsed. */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class ActionTable {
    private byte[] data;

    public ActionTable(String name) throws IOException {
        this.data = ResourceData.read(name);
    }

    /** Frame count in 16.16 fixed point: always one frame. */
    public int getNumFrames(int action) {
        // Always one frame; Micro3D reads the table.
        return 1 << 16;
    }

    public int getNumActions() {
        return 1;
    }

    public void dispose() {
        data = null;
    }
}
