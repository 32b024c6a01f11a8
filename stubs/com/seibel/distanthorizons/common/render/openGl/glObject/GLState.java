// Stand-in for Distant Horizons' GLState: saves GL state through the LWJGL service (garretia redirects its polygon-mode read).
package com.seibel.distanthorizons.common.render.openGl.glObject;

import com.seibel.distanthorizons.lwjgl.ILWJGLService;

import org.lwjgl.opengl.GL11C;

public class GLState {
    private final ILWJGLService gl;
    public int polygonMode;

    public GLState(ILWJGLService gl) {
        this.gl = gl;
        saveState();
    }

    public void saveState() {
        // Saves only the polygon mode, whereas Distant Horizons' GLState also saves bound buffers,
        // textures, blending and depth settings.
        polygonMode = gl.glGetInteger(GL11C.GL_POLYGON_MODE);
    }
}
