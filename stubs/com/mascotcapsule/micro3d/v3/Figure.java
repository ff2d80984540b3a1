/* Replacement for MascotCapsule Micro3D v3 Figure (no registry serves the API): stand-in that reads the model resource and keeps texture and posture; nothing is drawn. */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Figure {
    private byte[] data;
    private Texture texture;
    private ActionTable actionTable;
    private int action;
    private int frame;

    public Figure(String name) throws IOException {
        this.data = ResourceData.read(name);
    }

    public void setTexture(Texture t) {
        this.texture = t;
    }

    /** frame is in 16.16 fixed point. */
    public void setPosture(ActionTable act, int action, int frame) {
        this.actionTable = act;
        this.action = action;
        this.frame = frame;
    }

    public void dispose() {
        data = null;
        texture = null;
        actionTable = null;
    }
}
