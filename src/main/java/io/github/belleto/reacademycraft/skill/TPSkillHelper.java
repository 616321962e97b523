/*
 * Holds the single teleportTo call every teleport ends in; nothing is checked here.
 */
package io.github.belleto.reacademycraft.skill;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * The raw relocation behind every teleport. Checks, dismounting and fall reset belong to
 * {@link io.github.belleto.reacademycraft.ability.SafetyService#teleport}, which calls this.
 */
public final class TPSkillHelper {
    private TPSkillHelper() {
    }

    /** Moves the entity within its level; for a player the game also tells its client. */
    public static void move(Entity mover, Vec3 target) {
        // Keeps the mover in its current level and passes the three coordinates on unchanged.
        mover.teleportTo(target.x, target.y, target.z);
    }
}
