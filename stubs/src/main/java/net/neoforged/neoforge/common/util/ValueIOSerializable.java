// Stand-in for the game/loader type net.neoforged.neoforge.common.util.ValueIOSerializable: not the game, only the members the mod calls.
package net.neoforged.neoforge.common.util;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public interface ValueIOSerializable {
    public default void deserialize(ValueInput p0) {}
    public default void serialize(ValueOutput p0) {}
}
