/*
 * Resolves a track id to both a local override file, if one exists, and the bundled resource id.
 * Callers can then fall back to the resource without working it out again.
 */
package io.github.belleto.reacademycraft.client.media;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.neoforged.fml.loading.FMLPaths;

/**
 * A media track: its id, an Ogg file on disk that replaces the bundled sound when present, and the
 * bundled sound resource.
 */
public record Media(Identifier location, @Nullable Path file, Identifier internalSource) {
    /**
     * The track {@code ns:path} plays {@code <game dir>/academy/media/ns/path.ogg} when that file
     * exists, otherwise the resource {@code ns:sounds/media/path.ogg}.
     */
    public static Media of(Identifier id) {
        Path root = FMLPaths.GAMEDIR.get().resolve("academy").resolve("media");
        // normalize collapses ".." segments before the startsWith check below, so a path such as
        // ../../x ends outside root. The file's existence is checked once, here.
        Path file = root.resolve(id.getNamespace()).resolve(id.getPath() + ".ogg").normalize();
        // The id comes from the server, so a path that climbs out of the media folder is ignored.
        boolean local = file.startsWith(root) && Files.isRegularFile(file);
        return new Media(id, local ? file : null,
                Identifier.fromNamespaceAndPath(id.getNamespace(), "sounds/media/" + id.getPath() + ".ogg"));
    }
}
