// Stand-in for the game/loader type net.minecraft.world.level.storage.TagValueInput: not the game, only the members the mod calls.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public class TagValueInput {
    public static ValueInput create(ProblemReporter p0, HolderLookup.Provider p1, CompoundTag p2) { throw new UnsupportedOperationException("stand-in: create"); }
}
