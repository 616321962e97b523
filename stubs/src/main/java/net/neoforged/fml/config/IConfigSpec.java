// Stand-in for the loader's IConfigSpec (not the loader): a config layout the tracker can load from a file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads {@code file} (missing keys and invalid values take their defaults; the file is then rewritten). */
    void load(Path file);
}
