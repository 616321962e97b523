// Stand-in for the game/loader type com.mojang.blaze3d.vertex.VertexFormat: not the game, only the members the mod calls.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.GpuFormat;

public class VertexFormat {
    public static VertexFormat.Builder builder(int p0) { return null; }

    public static class Builder {
        public VertexFormat.Builder addAttribute(String p0, GpuFormat p1) { return this; }
        public VertexFormat build() { return null; }
    }

    public enum IndexType {
        ;
    }
}
