// Stand-in for the game's DimensionType (not the game): where a dimension keeps its files inside the world folder.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record DimensionType() {
    /** The overworld uses the world folder itself, the vanilla nether and end DIM-1 and DIM1, others dimensions/ns/path. */
    public static Path getStorageFolder(ResourceKey<Level> dimension, Path worldFolder) {
        if (dimension == Level.OVERWORLD) return worldFolder;
        if (dimension == Level.NETHER) return worldFolder.resolve("DIM-1");
        if (dimension == Level.END) return worldFolder.resolve("DIM1");
        return worldFolder.resolve("dimensions").resolve(dimension.identifier().getNamespace()).resolve(dimension.identifier().getPath());
    }
}
