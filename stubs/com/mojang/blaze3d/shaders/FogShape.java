// Stand-in for Minecraft's FogShape: the fog shapes RenderSystem keeps and garretia saves and puts back.
package com.mojang.blaze3d.shaders;

/**
 * Minecraft's FogShape gives each shape an index, and these constants carry none.
 */
public enum FogShape {
    SPHERE,
    CYLINDER
}
