/*
 * Starts or stops an entity-following sound on clients. The long id names one playing instance, so
 * a stop packet carrying the same id refers to the sound that a start packet began.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

/** Starts (play) or stops (!play) the sound with this id, played at the entity and moving with it. */
public record FollowSound(long id, int entityId, Identifier sound, SoundSource source, float volume, boolean loop,
                          boolean play) implements AcademyPayload {
    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeLong(id);
        b.writeVarInt(entityId);
        b.writeIdentifier(sound);
        // The SoundSource travels through writeEnum and readEnum, so both sides must share the
        // same enum constant order.
        b.writeEnum(source);
        b.writeFloat(volume);
        b.writeBoolean(loop);
        b.writeBoolean(play);
    }

    public static FollowSound decode(FriendlyByteBuf b) {
        return new FollowSound(b.readLong(), b.readVarInt(), b.readIdentifier(), b.readEnum(SoundSource.class),
                b.readFloat(), b.readBoolean(), b.readBoolean());
    }
}
