/*
 * Carries a player's heaven settings to the client as a readable flag followed by an NBT tag,
 * written and read in that order; capture fills it from the player's ability data and send
 * delivers it.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Snapshot of the player's heaven settings; settings are empty when the data is not readable. */
public record HeavenSettingsSnapshot(boolean readable, CompoundTag settings)
        implements AcademyPayload {

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(readable);
        buf.writeNbt(settings);
    }

    public static HeavenSettingsSnapshot decode(FriendlyByteBuf buf) {
        boolean readable = buf.readBoolean();
        CompoundTag data = buf.readNbt();
        // An absent tag on the wire becomes an empty one, so settings is never null after
        // decoding.
        return new HeavenSettingsSnapshot(readable, data == null ? new CompoundTag() : data);
    }

    public static HeavenSettingsSnapshot capture(ServerPlayer player) {
        PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
        // Missing or read-only ability data yields an unreadable snapshot with an empty tag.
        return data == null || data.isReadOnly()
                ? new HeavenSettingsSnapshot(false, new CompoundTag())
                : new HeavenSettingsSnapshot(true, data.getHeavenSettings().save());
    }

    public static void send(ServerPlayer player) {
        // Players without a network connection are skipped, and nothing is captured for them.
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, capture(player));
        }
    }
}
