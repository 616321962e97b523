/*
 * Bolt packet with a checked shape. The constructor copies the branch list and rejects: any point
 * that fails ArcGenEffect.finite, a main bolt longer than ArcGenEffect.MAX_LENGTH, more than
 * MAX_BRANCHES branches, or a branch farther than that length from the impact point. decode checks
 * the count before allocating, and the constructor then checks the points.
 */
package io.github.belleto.reacademycraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

/** A Thunder Bolt from the caster's hand to its impact, with branch arcs from the impact to each struck bystander. */
public record ThunderBoltEffect(int entityId, Vec3 from, Vec3 to, List<Vec3> branches) implements AcademyPayload {
    public static final int MAX_BRANCHES = 16;

    public ThunderBoltEffect {
        branches = List.copyOf(branches);
        if (!ArcGenEffect.finite(from) || !ArcGenEffect.finite(to) || from.distanceTo(to) > ArcGenEffect.MAX_LENGTH
                || branches.size() > MAX_BRANCHES) {
            throw new IllegalArgumentException("Invalid thunder bolt");
        }
        for (Vec3 b : branches) {
            // Branches are measured from to rather than from, because each branch arc starts at
            // the impact.
            if (!ArcGenEffect.finite(b) || b.distanceTo(to) > ArcGenEffect.MAX_LENGTH) {
                throw new IllegalArgumentException("Invalid thunder bolt");
            }
        }
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(entityId);
        b.writeVec3(from);
        b.writeVec3(to);
        b.writeVarInt(branches.size());
        branches.forEach(b::writeVec3);
    }

    public static ThunderBoltEffect decode(FriendlyByteBuf b) {
        int entityId = b.readVarInt();
        Vec3 from = b.readVec3();
        Vec3 to = b.readVec3();
        int n = b.readVarInt();
        // A negative count, or one above 16, fails before the list is made; a bolt that passes
        // still goes through the constructor's point checks.
        if (n < 0 || n > MAX_BRANCHES) throw new IllegalArgumentException("Invalid thunder bolt");
        List<Vec3> branches = new ArrayList<>(n);
        for (int i = 0; i < n; i++) branches.add(b.readVec3());
        return new ThunderBoltEffect(entityId, from, to, branches);
    }
}
