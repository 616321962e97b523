// Stand-in for the loader's FMLPaths (not the loader): the game dir is the system property "fml.gameDir" or the
// working directory; the config dir is "fml.configDir" or <game dir>/config (created on first use).
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    public Path get() {
        Path game = Path.of(System.getProperty("fml.gameDir", "")).toAbsolutePath().normalize();
        if (this == GAMEDIR) return game;
        String configured = System.getProperty("fml.configDir");
        Path dir = configured != null ? Path.of(configured).toAbsolutePath().normalize() : game.resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
