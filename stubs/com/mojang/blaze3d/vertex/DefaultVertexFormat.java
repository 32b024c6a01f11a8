// Stand-in for Minecraft's DefaultVertexFormat: the vertex formats garretia builds with.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** BLOCK: position, colour, uv, light, normal and padding. */
    public static final VertexFormat f_85811_ = new VertexFormat("BLOCK", 32);
    /** POSITION. */
    public static final VertexFormat f_85814_ = new VertexFormat("POSITION", 12);
    /** POSITION_COLOR. */
    public static final VertexFormat f_85815_ = new VertexFormat("POSITION_COLOR", 16);
    /** POSITION_TEX. */
    public static final VertexFormat f_85817_ = new VertexFormat("POSITION_TEX", 20);
    /** POSITION_TEX_COLOR. */
    public static final VertexFormat f_85819_ = new VertexFormat("POSITION_TEX_COLOR", 24);
}
