// Stand-in for the game's SavedDataStorage (not the game): one level's saved data, loaded on first use from
// <data folder>/<namespace>/<path>.dat ({data: ...}, gzip'd NBT) and written back by saveAll().
package net.minecraft.world.level.storage;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.slf4j.Logger;

public class SavedDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path dataFolder;
    private final Map<Identifier, Entry<?>> cache = new LinkedHashMap<>();

    private record Entry<T>(SavedDataType<T> type, T value) {}

    public SavedDataStorage(Path dataFolder) { this.dataFolder = dataFolder; }

    @SuppressWarnings("unchecked")
    public synchronized <T> T computeIfAbsent(SavedDataType<T> type) {
        Entry<?> held = cache.get(type.id());
        if (held != null) return (T) held.value();
        T value = load(type);
        cache.put(type.id(), new Entry<>(type, value));
        return value;
    }

    public synchronized <T> void set(SavedDataType<T> type, T value) { cache.put(type.id(), new Entry<>(type, value)); }

    /** Writes every held value that has a codec and is dirty; a file that can't be written is logged and skipped. */
    public synchronized void saveAll() {
        for (Entry<?> e : cache.values()) save(e);
    }

    private <T> void save(Entry<T> e) {
        if (e.type().codec() == null || e.value() instanceof SavedData data && !data.isDirty()) return;
        Path file = file(e.type().id());
        try {
            CompoundTag root = new CompoundTag();
            // Only the data key is written: the game also stores a DataVersion beside it and
            // upgrades older files through the data fixer when loading, which this stub never
            // does.
            root.put("data", e.type().codec().encodeStart(NbtOps.INSTANCE, e.value()).getOrThrow());
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(root, file);
            if (e.value() instanceof SavedData data) data.setDirty(false);
        } catch (IOException | RuntimeException ex) {
            LOGGER.error("Could not save {} to {}", e.type().id(), file, ex);
        }
    }

    private <T> T load(SavedDataType<T> type) {
        Path file = file(type.id());
        if (type.codec() != null && Files.isRegularFile(file)) {
            try {
                CompoundTag data = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompoundOrEmpty("data");
                return type.codec().parse(NbtOps.INSTANCE, data).getOrThrow();
            } catch (IOException | RuntimeException ex) {
                LOGGER.error("Could not load {} from {}; starting empty", type.id(), file, ex);
            }
        }
        return type.constructor().get();
    }

    private Path file(Identifier id) { return dataFolder.resolve(id.getNamespace()).resolve(id.getPath() + ".dat"); }
}
