// Stand-in for the game/loader type com.mojang.blaze3d.vertex.DefaultVertexFormat: not the game, only the members the mod calls.
package com.mojang.blaze3d.vertex;


public class DefaultVertexFormat {
    public static VertexFormat ENTITY = null;
    public static VertexFormat POSITION = null;
    public static VertexFormat POSITION_COLOR = null;
    public static VertexFormat POSITION_TEX = null;
    public static VertexFormat POSITION_TEX_COLOR = null;
}
