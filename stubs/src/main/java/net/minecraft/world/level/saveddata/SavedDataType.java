// Stand-in for the game/loader type net.minecraft.world.level.saveddata.SavedDataType: not the game, only the members the mod calls.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public record SavedDataType<T>(Identifier id, Supplier<T> constructor, Codec<T> codec) {
}
