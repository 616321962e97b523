/*
 * Tells the holder's own client, through SelfNotice, whether Flashing is running and how many
 * ticks remain before the next flash.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** The holder's Flashing: whether it runs, and the ticks (0..255) until its next flash is ready. */
public record FlashingState(boolean on, int cooldown) implements AcademyPayload {
    public FlashingState {
        if (cooldown < 0 || cooldown > 255) throw new IllegalArgumentException("Invalid flashing cooldown");
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeBoolean(on);
        b.writeByte(cooldown);
    }

    public static FlashingState decode(FriendlyByteBuf b) {
        // The cooldown is written as one byte and read back unsigned, so 0..255 round-trips: for
        // example, 200 comes back as 200, not -56.
        return new FlashingState(b.readBoolean(), b.readUnsignedByte());
    }

    public static void send(ServerPlayer player, boolean on, int cooldown) {
        SelfNotice.send(player, new FlashingState(on, cooldown));
    }
}
