/*
 * Tells clients where an entity aims a skill and whether that aim is still live. The skill id lets
 * each receiver keep only the packets for its own skill.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * Where an entity aims a skill: the target point, whether the skill could reach it, and on = false
 * once the aim ends. Both aim receivers get every packet and keep their own skill's.
 */
public record AimState(int entityId, Identifier skill, Vec3 target, boolean valid, boolean on)
        implements AcademyPayload {
    @Override
    public void encode(FriendlyByteBuf b) {
        // The write order here must match the argument order in decode. The two booleans come
        // last, valid before on.
        b.writeVarInt(entityId);
        b.writeIdentifier(skill);
        b.writeVec3(target);
        b.writeBoolean(valid);
        b.writeBoolean(on);
    }

    public static AimState decode(FriendlyByteBuf b) {
        return new AimState(b.readVarInt(), b.readIdentifier(), b.readVec3(), b.readBoolean(), b.readBoolean());
    }
}
