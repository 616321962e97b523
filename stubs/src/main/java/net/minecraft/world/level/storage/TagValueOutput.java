// Stand-in for the game/loader type net.minecraft.world.level.storage.TagValueOutput: not the game, only the members the mod calls.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public class TagValueOutput implements ValueOutput {
    public CompoundTag buildResult() { throw new UnsupportedOperationException("stand-in: buildResult"); }
    public static TagValueOutput createWithContext(ProblemReporter p0, HolderLookup.Provider p1) { throw new UnsupportedOperationException("stand-in: createWithContext"); }
}
