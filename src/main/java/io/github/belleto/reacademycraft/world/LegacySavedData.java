package io.github.belleto.reacademycraft.world;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Moves {@code SavedData} files from their old locations into the {@code data/academy} folder of the
 * level, without overwriting a file that is already there.
 *
 * <p>If both the new file and an old file exist and their contents differ, nothing is migrated or
 * merged: the new file is used and the situation is only logged, so that an admin can decide. If the
 * contents are equal, the old file is treated as already migrated.
 *
 * <p>After a successful migration a marker file ({@code <name>.dat.migrated}) is written next to the
 * new file, containing the path of the source. Deleting this marker makes the next load compare the
 * contents again.
 *
 * <p>If a file on either side is broken, migration is cancelled and the storage is given an in-memory
 * substitute, so that empty data does not overwrite the files on disk. The problem is kept in
 * {@link #failures} for the startup notice.
 *
 * <p>Deleting {@code data/academy/<name>.dat} makes the next load migrate that data from the old
 * location again.
 */
public final class LegacySavedData {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Failed migrations found in this session. */
    private static final List<Result> FAILURES = Collections.synchronizedList(new ArrayList<>());

    private LegacySavedData() {}

    /** What migration did. */
    public enum Outcome {
        /** Neither the new nor an old file exists. */
        NOTHING,
        /** Only the new file exists. */
        NEW_ONLY,
        /** The marker exists, or every old file has the same contents as the new one. */
        ALREADY_MIGRATED,
        /** Both exist and an old file differs or can't be read. The new one is used; nothing is merged. */
        BOTH_NEW_PREFERRED,
        /** The old file was copied to the new place. */
        MIGRATED,
        /** The new file is broken. */
        FAILED_BAD_NEW,
        /** The old file is broken. */
        FAILED_BAD_LEGACY,
        /** Writing the new file failed. The old file is left untouched. */
        FAILED_WRITE
    }

    /** The outcome, the file it concerns and a description for the log. */
    public record Result(Outcome outcome, Path file, String detail) {
        /** Whether the data has to be replaced by an in-memory substitute. */
        public boolean blocked() {
            // Exactly the three FAILED_ outcomes; every other outcome lets the storage load
            // normally.
            return outcome == Outcome.FAILED_BAD_NEW || outcome == Outcome.FAILED_BAD_LEGACY
                || outcome == Outcome.FAILED_WRITE;
        }
    }

    /**
     * Checks the {@code data} compound of a file. Returns a description of the problem if it is
     * defective, {@code null} if it is valid.
     */
    @FunctionalInterface
    public interface Validator {
        @Nullable String problem(CompoundTag data);
    }

    public static List<Result> failures() {
        // Returns a snapshot, so later failures do not show up in a list that has already been
        // returned.
        return List.copyOf(FAILURES);
    }

    /**
     * Reads a file and checks its {@code data} compound with the validator. Returns the root compound
     * that wraps {@code data}; any problem is thrown as an {@link IOException}.
     */
    private static CompoundTag read(Path file, Validator validator) throws IOException {
        CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        // A missing or non-compound "data" entry is rejected here. Otherwise getCompoundOrEmpty
        // would return an empty compound and the validator would check that instead.
        if (root.get("data") == null || root.get("data").getId() != Tag.TAG_COMPOUND) {
            throw new IOException("no data compound");
        }
        String problem = validator.problem(root.getCompoundOrEmpty("data"));
        if (problem != null) {
            throw new IOException(problem);
        }
        return root;
    }

    /** Marker file written next to the new file after a migration. */
    private static Path marker(Path file) {
        return file.resolveSibling(file.getFileName() + ".migrated");
    }

    /**
     * Copies the first existing legacy file to {@code newFile} if the new file doesn't exist yet.
     * If it does exist, only checks it and compares it with the legacy files.
     */
    public static Result migrate(Path newFile, List<Path> legacyFiles, Validator validator) {
        // Missing paths and directories are dropped here. Among the remaining files, the earliest
        // in legacyFiles becomes the source.
        List<Path> legacy = legacyFiles.stream().filter(Files::isRegularFile).toList();
        if (Files.exists(newFile)) {
            CompoundTag current;
            try {
                current = read(newFile, validator);
            } catch (Exception e) {
                // Don't fall back to the legacy file when the new one is broken.
                return new Result(Outcome.FAILED_BAD_NEW, newFile, String.valueOf(e));
            }
            // The marker is checked only after the new file has been validated, so a broken new
            // file is reported as FAILED_BAD_NEW even after a migration.
            if (Files.exists(marker(newFile))) {
                return new Result(Outcome.ALREADY_MIGRATED, newFile, "");
            }
            if (legacy.isEmpty()) {
                return new Result(Outcome.NEW_ONLY, newFile, "");
            }
            // Legacy files are only compared here, not validated. The first one that differs or
            // can't be read ends the loop.
            for (Path old : legacy) {
                try {
                    // Compare only the data compound; the wrapper around it may differ.
                    if (NbtIo.readCompressed(old, NbtAccounter.unlimitedHeap()).getCompoundOrEmpty("data")
                        .equals(current.getCompoundOrEmpty("data"))) {
                        continue;
                    }
                    // Don't guess which side is further along; keep the new one.
                    return new Result(Outcome.BOTH_NEW_PREFERRED, newFile, "different from " + old);
                } catch (Exception e) {
                    // The new file is valid, so an unreadable legacy file is only reported.
                    return new Result(Outcome.BOTH_NEW_PREFERRED, newFile, "unreadable " + old + ": " + e);
                }
            }
            // Reached only when every legacy file's data equals the new one's, for example when
            // the marker was deleted after a migration.
            return new Result(Outcome.ALREADY_MIGRATED, newFile, "");
        }
        if (legacy.isEmpty()) {
            return new Result(Outcome.NOTHING, newFile, "");
        }
        Path source = legacy.getFirst();
        CompoundTag root;
        try {
            root = read(source, validator);
        } catch (Exception e) {
            // Nothing has been written yet.
            return new Result(Outcome.FAILED_BAD_LEGACY, source, String.valueOf(e));
        }
        // The temporary file sits in the same folder as newFile, so the atomic move stays inside
        // one directory.
        Path temporary = newFile.resolveSibling(newFile.getFileName() + ".tmp");
        try {
            Files.createDirectories(newFile.getParent());
            NbtIo.writeCompressed(root, temporary);
            // Check the written copy before moving it into place.
            if (!NbtIo.readCompressed(temporary, NbtAccounter.unlimitedHeap()).equals(root)) {
                throw new IOException("read back differs");
            }
            Files.move(temporary, newFile, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            try {
                Files.deleteIfExists(temporary);
            } catch (IOException ignored) {
            }
            return new Result(Outcome.FAILED_WRITE, newFile, String.valueOf(e));
        }
        try {
            // The marker is written only after newFile is in place. If writing it fails, the
            // outcome is still MIGRATED, and the next load compares the contents instead.
            Files.writeString(marker(newFile), source.toString());
        } catch (IOException e) {
            // The data is already migrated; only the marker is missing.
            LOGGER.warn("Could not write the migration marker for {} "
                + "(the contents still show it was migrated)", newFile, e);
        }
        // The other legacy files are not copied; they are only listed. For example, with two old
        // files the second appears after "also present".
        return new Result(
            Outcome.MIGRATED,
            newFile,
            "from " + source + (legacy.size() > 1 ? "; also present: " + legacy.subList(1, legacy.size()) : ""));
    }

    private static Path dataFolder(ServerLevel level) {
        return DimensionType.getStorageFolder(level.dimension(), level.getServer().getWorldPath(LevelResource.ROOT))
            .resolve("data").normalize();
    }

    private static Path legacyFolder(ServerLevel level) {
        Path root = level.getServer().getWorldPath(LevelResource.ROOT);
        if (level.dimension() == Level.OVERWORLD) {
            return root.resolve("data").normalize();
        }
        if (level.dimension() == Level.NETHER) {
            return root.resolve("DIM-1/data").normalize();
        }
        if (level.dimension() == Level.END) {
            return root.resolve("DIM1/data").normalize();
        }
        // Other dimensions have no separate legacy folder.
        return dataFolder(level);
    }

    /**
     * Same as {@code storage.computeIfAbsent(type)}, but first migrates the legacy file once per
     * storage. If migration fails, the storage gets the instance from {@code blocked} instead, and
     * the files are left as they are.
     *
     * @param seen storages that have already been migrated
     */
    public static <T extends SavedData> T open(ServerLevel level, SavedDataType<T> type, String name,
        Validator validator, Supplier<T> blocked, Set<SavedDataStorage> seen) {
        SavedDataStorage storage = level.getDataStorage();
        // Set.add returns false for a storage that is already in the set, so migration and logging
        // run at most once per storage; every later call goes straight to computeIfAbsent.
        if (seen.add(storage)) {
            Path folder = dataFolder(level);
            Result result = migrate(
                folder.resolve("academy").resolve(name + ".dat"),
                // Both legacy paths can be the same; distinct removes the duplicate.
                List.of(folder.resolve(name + ".dat"), legacyFolder(level).resolve(name + ".dat")).stream().distinct()
                    .toList(),
                validator);
            switch (result.outcome()) {
            case MIGRATED -> LOGGER.info(
                "Migrated {} in {} to {} ({}); the old file is kept",
                name,
                level.dimension().identifier(),
                result.file(),
                result.detail());
            case BOTH_NEW_PREFERRED -> LOGGER.warn(
                "Both old and new {} exist in {}: using the new one {} without merging ({})",
                name,
                level.dimension().identifier(),
                result.file(),
                result.detail());
            case FAILED_BAD_NEW, FAILED_BAD_LEGACY, FAILED_WRITE -> {
                FAILURES.add(result);
                LOGGER.error(
                    "Could not load {} in {}: {} {} {}. "
                        + "The files are left as they are and this data will not be saved in this session.",
                    name,
                    level.dimension().identifier(),
                    result.outcome(),
                    result.file(),
                    result.detail());
                // Registering the substitute before computeIfAbsent makes that call return it
                // instead of loading from disk, so nothing from the broken or unwritten files
                // reaches this storage.
                storage.set(type, blocked.get());
            }
            default -> {
            }
            }
        }
        return storage.computeIfAbsent(type);
    }

    // Storages are held weakly so that unloaded levels can be collected.
    public static Set<SavedDataStorage> seen() {
        // Each call returns a new empty set. Callers have to keep one set and pass it every time,
        // or migration runs again on every open.
        return Collections.newSetFromMap(new WeakHashMap<>());
    }
}
