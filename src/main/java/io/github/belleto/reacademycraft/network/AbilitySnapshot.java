/*
 * Carries one player's saved ability data to that player's client as a single NBT compound. Decode
 * goes through the same null-rejecting constructor, so a null compound read from the buffer fails
 * there.
 */
package io.github.belleto.reacademycraft.network;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/** One player's whole ability data, as PlayerAbilityData.save() writes it, for that player's client copy. */
public record AbilitySnapshot(CompoundTag data) implements AcademyPayload {
    public AbilitySnapshot {
        Objects.requireNonNull(data);
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeNbt(data);
    }

    public static AbilitySnapshot decode(FriendlyByteBuf b) {
        return new AbilitySnapshot(b.readNbt());
    }
}
