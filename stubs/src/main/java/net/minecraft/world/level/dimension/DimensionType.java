// Stand-in for the game/loader type net.minecraft.world.level.dimension.DimensionType: not the game, only the members the mod calls.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record DimensionType() {
    public static Path getStorageFolder(ResourceKey<Level> p0, Path p1) { return null; }
}
