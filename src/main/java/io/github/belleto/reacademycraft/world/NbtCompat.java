/*
 * Turns block entities, entities, item stacks and value-I/O serializables into plain compound tags
 * and back. Each save helper creates a TagValueOutput over the given registries, lets the object
 * write into it and returns the built compound, while load wraps a compound in a TagValueInput.
 * Registries come from the caller or from registries for a block entity. The DISCARDING reporter
 * used throughout drops problems rather than reporting them.
 */
package io.github.belleto.reacademycraft.world;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Small helpers for the NBT and value I/O APIs used by persistence code. */
public final class NbtCompat {
	/** {@link Tag#getId()} wildcard for values that may be stored as any numeric type. */
	public static final int TAG_ANY_NUMERIC = 99;

	/**
	 * Uses the whole compound codec as a map codec, so readAll decodes every key of the input as
	 * one compound rather than a single field.
	 */
	private static final MapCodec<CompoundTag> WHOLE = MapCodec.assumeMapUnsafe(CompoundTag.CODEC);

	private NbtCompat() {
	}

	/**
	 * Returns whether {@code tag} has {@code key} with the concrete NBT {@code type}, or {@link #TAG_ANY_NUMERIC}.
	 */
	public static boolean contains(CompoundTag tag, String key, int type) {
		Tag value = tag.get(key);
		if (value == null)
			return false;
		// With TAG_ANY_NUMERIC, any NumericTag matches, for example an int where a double was
		// written; otherwise the id must match exactly.
		return type == TAG_ANY_NUMERIC ? value instanceof NumericTag : value.getId() == type;
	}

	public static CompoundTag readAll(ValueInput input) {
		// An input that does not decode yields a new empty compound instead of an error.
		return input.read(WHOLE).orElseGet(CompoundTag::new);
	}

	public static HolderLookup.Provider registries(BlockEntity blockEntity) {
		// A block entity not yet in a level falls back to the running server's registries; with
		// neither, there is nothing to serialize against, so it throws.
		if (blockEntity.getLevel() != null)
			return blockEntity.getLevel().registryAccess();
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null)
			throw new IllegalStateException("No registries to save " + blockEntity.getNameForReporting());
		return server.registryAccess();
	}

	public static CompoundTag save(ValueIOSerializable value, HolderLookup.Provider registries) {
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		value.serialize(output);
		return output.buildResult();
	}

	public static void load(ValueIOSerializable value, HolderLookup.Provider registries, CompoundTag tag) {
		value.deserialize(TagValueInput.create(ProblemReporter.DISCARDING, registries, tag));
	}

	public static CompoundTag saveEntity(Entity entity) {
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, entity.registryAccess());
		entity.saveWithoutId(output);
		return output.buildResult();
	}

	public static void saveToItem(BlockEntity entity, ItemStack stack, HolderLookup.Provider registries) {
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		entity.saveCustomOnly(output);
		// Removes the entries that are carried as components, which are then applied to the stack
		// separately, so they are not stored twice.
		entity.removeComponentsFromTag(output);
		BlockItem.setBlockEntityData(stack, entity.getType(), output);
		stack.applyComponents(entity.collectComponents());
	}

	public static CompoundTag saveStack(ItemStack stack, HolderLookup.Provider registries) {
		// getOrThrow throws when encoding fails. OPTIONAL_CODEC, as in parseStack, also takes the
		// empty stack, which it writes as an empty tag.
		return (CompoundTag) ItemStack.OPTIONAL_CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), stack)
				.getOrThrow();
	}

	public static ItemStack parseStack(HolderLookup.Provider registries, CompoundTag tag) {
		// An empty tag is how saveStack writes the empty stack, so it maps straight back; a tag
		// that fails to parse also becomes EMPTY.
		if (tag.isEmpty())
			return ItemStack.EMPTY;
		return ItemStack.OPTIONAL_CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag).result()
				.orElse(ItemStack.EMPTY);
	}
}
