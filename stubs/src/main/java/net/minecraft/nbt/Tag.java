// Stand-in for the game/loader type net.minecraft.nbt.Tag: not the game, only the members the mod calls.
package net.minecraft.nbt;


public interface Tag {
    static byte TAG_BYTE = 0;
    static byte TAG_COMPOUND = 0;
    static byte TAG_INT = 0;
    static byte TAG_LIST = 0;
    public default byte getId() { throw new UnsupportedOperationException("stand-in: getId"); }
}
