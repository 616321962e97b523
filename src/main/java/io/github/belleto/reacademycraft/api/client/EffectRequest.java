package io.github.belleto.reacademycraft.api.client;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * An external request for one built-in Academy presentation effect.
 *
 * @param ownerModId owning mod id
 * @param effectId id of the effect within the owner's namespace
 * @param dimension dimension the effect is in
 * @param style which built-in effect to drive
 * @param position world origin / anchor position
 * @param target aimed endpoint where the style needs one; null otherwise
 * @param entityId tracked entity id when the style follows an entity, else -1
 * @param entityUuid uuid of the followed entity, else null
 * @param scale size scale
 */
public record EffectRequest(
        String ownerModId,
        long effectId,
        Identifier dimension,
        EffectStyle style,
        Vec3 position,
        @Nullable Vec3 target,
        int entityId,
        @Nullable UUID entityUuid,
        float scale) {

    /** A world-pinned effect at {@code position}. */
    public static EffectRequest at(String ownerModId, long effectId, Identifier dimension,
                                   EffectStyle style, Vec3 position, float scale) {
        // A world-pinned effect has no target; entity id -1 and a null uuid mean no entity is
        // followed.
        return new EffectRequest(ownerModId, effectId, dimension, style, position, null, -1, null, scale);
    }

    /** A world-pinned effect aimed from {@code position} to {@code target}. */
    public static EffectRequest between(String ownerModId, long effectId, Identifier dimension,
                                        EffectStyle style, Vec3 position, Vec3 target, float scale) {
        // Same as at(), but also carries the aimed endpoint in target.
        return new EffectRequest(ownerModId, effectId, dimension, style, position, target, -1, null, scale);
    }

    /** An entity-tracking effect; {@code position} is that entity's current position. */
    public static EffectRequest on(String ownerModId, long effectId, Identifier dimension,
                                   EffectStyle style, int entityId, UUID entityUuid, Vec3 position, float scale) {
        // Entity-tracking requests never carry a target; position is the entity's position at the
        // time of the call.
        return new EffectRequest(ownerModId, effectId, dimension, style, position, null, entityId, entityUuid, scale);
    }
}
