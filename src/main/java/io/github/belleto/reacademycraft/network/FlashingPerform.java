/*
 * A client asks for one Flashing dash in a direction numbered 0 to 3. The constructor rejects any
 * other number, and the server hands the direction to Flashing.perform.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.skill.Flashing;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** The client asks its running Flashing for one flash: direction 0 forward, 1 back, 2 left, 3 right. */
public record FlashingPerform(int direction) implements AcademyPayload {
    public FlashingPerform {
        if (direction < 0 || direction > 3) throw new IllegalArgumentException("Invalid flashing direction");
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        // One byte carries the direction. Decode reads it as signed, and the constructor's range
        // check then rejects anything outside 0..3.
        b.writeByte(direction);
    }

    public static FlashingPerform decode(FriendlyByteBuf b) {
        return new FlashingPerform(b.readByte());
    }

    public void handle(@Nullable ServerPlayer player) {
        if (player != null) Flashing.perform(player, direction);
    }
}
