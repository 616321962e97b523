// Stand-in for the game's SavedDataType (not the game): how a SavedData is made, named and encoded.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public record SavedDataType<T>(Identifier id, Supplier<T> constructor, Codec<T> codec) {
}
