// Stand-in for the game/loader type net.minecraft.nbt.NbtOps: not the game, only the members the mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

public class NbtOps implements DynamicOps<Tag> {
    public static NbtOps INSTANCE = null;
}
