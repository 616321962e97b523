/*
 * Holds only the railgun's skill id, which Railgun.ID reuses, so both always name the same skill.
 */
package io.github.belleto.reacademycraft.skill;

import net.minecraft.resources.Identifier;

/** Railgun's attack, as rules keyed by skill id (reflection barriers, pierce tiers, beams) refer to it. */
public final class RailgunAttack {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "railgun");

    private RailgunAttack() {
    }
}
