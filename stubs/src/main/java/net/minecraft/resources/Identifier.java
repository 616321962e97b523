// Stand-in for the game/loader type net.minecraft.resources.Identifier: not the game, only the members the mod calls.
package net.minecraft.resources;


public final class Identifier {
    public static Identifier fromNamespaceAndPath(String p0, String p1) { throw new UnsupportedOperationException("stand-in: fromNamespaceAndPath"); }
    public String getNamespace() { throw new UnsupportedOperationException("stand-in: getNamespace"); }
    public String getPath() { throw new UnsupportedOperationException("stand-in: getPath"); }
    public static Identifier parse(String p0) { throw new UnsupportedOperationException("stand-in: parse"); }
    public static Identifier tryParse(String p0) { throw new UnsupportedOperationException("stand-in: tryParse"); }
    public static Identifier withDefaultNamespace(String p0) { throw new UnsupportedOperationException("stand-in: withDefaultNamespace"); }
}
