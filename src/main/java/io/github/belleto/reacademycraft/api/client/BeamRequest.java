package io.github.belleto.reacademycraft.api.client;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * A single externally driven beam invocation.
 *
 * @param ownerModId owning mod id
 * @param effectId id of the beam within the owner's namespace
 * @param dimension dimension the beam is in
 * @param casterEntityId entity id when anchored to an entity
 * @param casterId entity uuid when anchored to an entity, else null
 * @param from beam origin in world coordinates
 * @param to beam end in world coordinates
 * @param style which built-in beam to draw
 */
public record BeamRequest(
        String ownerModId,
        long effectId,
        Identifier dimension,
        int casterEntityId,
        @Nullable UUID casterId,
        Vec3 from,
        Vec3 to,
        BeamStyle style) {
}
