/*
 * Describes one Arc Generation arc for clients. The compact constructor rejects malformed
 * geometry, and both server-side creation and decode pass through it, so a bad packet fails while
 * it is being read.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

/** One Arc Generation arc from the caster's hand ({@code from}) to where it struck; strong arcs are drawn bolder. */
public record ArcGenEffect(int entityId, Vec3 from, Vec3 to, boolean strong) implements AcademyPayload {
    /** Longest arc sent. */
    public static final double MAX_LENGTH = 64.0;

    /** Rejects arcs that are not finite or too long; decode runs through here too. */
    public ArcGenEffect {
        // Example: an arc from (0,64,0) to (0,64,70) is 70 blocks long, more than 64, and throws.
        // A NaN coordinate gives a NaN distance, which is never greater than 64, so the finite
        // checks are what stop it.
        if (!finite(from) || !finite(to) || from.distanceTo(to) > MAX_LENGTH) {
            throw new IllegalArgumentException("Invalid arc");
        }
    }

    /**
     * Package-visible so that ChargingArcTarget can reuse it. A null vector counts as not finite.
     */
    static boolean finite(Vec3 v) {
        return v != null && Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(entityId);
        b.writeVec3(from);
        b.writeVec3(to);
        b.writeBoolean(strong);
    }

    public static ArcGenEffect decode(FriendlyByteBuf b) {
        return new ArcGenEffect(b.readVarInt(), b.readVec3(), b.readVec3(), b.readBoolean());
    }
}
