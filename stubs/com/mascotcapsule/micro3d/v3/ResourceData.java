/* Helper for the MascotCapsule Micro3D v3 replacement (no registry serves the API): reads a whole resource for Texture, Figure and ActionTable, throwing IOException when it is missing. */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;
import java.io.InputStream;

final class ResourceData {
    private ResourceData() {
    }

    static byte[] read(String name) throws IOException {
        if (name == null) {
            throw new IOException("resource name is null");
        }
        InputStream in = ResourceData.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        try {
            byte[] buf = new byte[4096];
            byte[] data = new byte[0];
            int n;
            while ((n = in.read(buf)) > 0) {
                byte[] grown = new byte[data.length + n];
                System.arraycopy(data, 0, grown, 0, data.length);
                System.arraycopy(buf, 0, grown, data.length, n);
                data = grown;
            }
            return data;
        } finally {
            in.close();
        }
    }
}
