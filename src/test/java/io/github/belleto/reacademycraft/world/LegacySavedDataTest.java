/*
 * Tests LegacySavedData.open, which moves an old data/<name>.dat file into data/academy. A minimal
 * Counter SavedData and its codec act as the payload, and legacy() writes the pre-migration file
 * by hand. One test checks that a good file is decoded, copied with a .migrated marker and left in
 * place. The other checks that a bad file yields the caller's in-memory substitute and a
 * FAILED_BAD_LEGACY report.
 */
package io.github.belleto.reacademycraft.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.Codec;
import io.github.belleto.reacademycraft.TestGame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.Test;

class LegacySavedDataTest {
    static final class Counter extends SavedData {
        final int count;

        Counter(int count) {
            this.count = count;
        }
    }

    /**
     * Maps a single "count" int field in both directions between the NBT and the Counter.
     */
    private static final Codec<Counter> CODEC = Codec.INT.fieldOf("count").codec().xmap(Counter::new, c -> c.count);

    private static SavedDataType<Counter> type(String name) {
        // The default supplier gives count 0, while the tests pass a substitute of -1 to open.
        // This lets them tell which of the two paths produced the result.
        return new SavedDataType<>(Identifier.fromNamespaceAndPath("academy", name), () -> new Counter(0), CODEC);
    }

    private static Path legacy(ServerLevel level, String name, CompoundTag data) throws Exception {
        // Writes to <world root>/data/<name>.dat, the location before migration.
        Path file = level.getServer().getWorldPath(LevelResource.ROOT).resolve("data").resolve(name + ".dat");
        Files.createDirectories(file.getParent());
        CompoundTag root = new CompoundTag();
        // The payload is wrapped under a "data" key in the root compound.
        root.put("data", data);
        NbtIo.writeCompressed(root, file);
        return file;
    }

    @Test
    void legacyFileMovesIntoAcademyFolderWithMarker() throws Exception {
        ServerLevel level = TestGame.host().server.overworld();
        CompoundTag data = new CompoundTag();
        data.putInt("count", 7);
        Path old = legacy(level, "counter_ok", data);
        // Here the check function reports nothing, so the file is accepted and decoded into count
        // 7.
        Counter loaded = LegacySavedData.open(level, type("counter_ok"), "counter_ok", d -> null,
                () -> new Counter(-1), new HashSet<>());
        assertEquals(7, loaded.count);
        Path moved = old.getParent().resolve("academy").resolve("counter_ok.dat");
        // The file is copied, not moved: the old path still exists next to the new one.
        assertTrue(Files.exists(moved) && Files.exists(old));
        // The marker sits beside the moved file, is named <name>.dat.migrated, and records the old
        // file name.
        assertTrue(Files.readString(moved.resolveSibling("counter_ok.dat.migrated")).contains("counter_ok.dat"));
    }

    @Test
    void brokenLegacyFileGetsInMemorySubstituteAndIsReported() throws Exception {
        ServerLevel level = TestGame.host().server.overworld();
        // An empty compound with no "count" field.
        legacy(level, "counter_bad", new CompoundTag());
        Counter loaded = LegacySavedData.open(level, type("counter_bad"), "counter_bad", d -> "no count",
                () -> new Counter(-1), new HashSet<>());
        // -1 comes from the substitute supplier, not from the type's default of 0, so nothing was
        // decoded.
        assertEquals(-1, loaded.count);
        // anyMatch is used because failures() may also hold reports from other opens.
        assertTrue(LegacySavedData.failures().stream()
                .anyMatch(r -> r.outcome() == LegacySavedData.Outcome.FAILED_BAD_LEGACY));
    }
}
