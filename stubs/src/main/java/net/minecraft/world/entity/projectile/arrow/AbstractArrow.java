// Stand-in for the game's AbstractArrow (not the game): an arrow with the number of entities it may pierce.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    private byte pierceLevel;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    public byte getPierceLevel() { return pierceLevel; }
    /**
     * Piercing is only stored, and an arrow stops at its first hit.
     */
    public void setPierceLevel(byte level) { pierceLevel = level; }
}
