// Stand-in for the loader's CommonHooks (not the loader): hooks that let events adjust the game's own decisions.
package net.neoforged.neoforge.common;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;

public final class CommonHooks {
    private CommonHooks() {}

    /** The game's invulnerability verdict after EntityInvulnerabilityCheckEvent listeners had their say. */
    public static boolean isEntityInvulnerableTo(Entity entity, DamageSource source, boolean isInvulnerable) {
        return NeoForge.EVENT_BUS.post(new EntityInvulnerabilityCheckEvent(entity, source, isInvulnerable)).isInvulnerable();
    }
}
