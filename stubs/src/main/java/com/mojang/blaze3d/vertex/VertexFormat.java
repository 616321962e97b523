// Stand-in for the game's VertexFormat (not the game): the named attributes of one vertex.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.GpuFormat;
import java.util.LinkedHashMap;
import java.util.Map;

public class VertexFormat {
    private final Map<String, GpuFormat> attributes;

    private VertexFormat(Map<String, GpuFormat> attributes) {
        this.attributes = Map.copyOf(attributes);
    }

    public static VertexFormat.Builder builder(int binding) { return new Builder(); }

    public Map<String, GpuFormat> attributes() { return attributes; }

    public static class Builder {
        private final Map<String, GpuFormat> attributes = new LinkedHashMap<>();

        public VertexFormat.Builder addAttribute(String name, GpuFormat format) {
            attributes.put(name, format);
            return this;
        }

        public VertexFormat build() { return new VertexFormat(attributes); }
    }

    public enum IndexType {
        SHORT, INT;
    }
}
