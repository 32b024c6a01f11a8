// Stand-in for Distant Horizons' ILWJGLService: the GL query its GL state saver goes through.
package com.seibel.distanthorizons.lwjgl;

public interface ILWJGLService {
    int glGetInteger(int pname);
}
