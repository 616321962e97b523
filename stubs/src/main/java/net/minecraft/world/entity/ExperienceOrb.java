// Stand-in for the game's ExperienceOrb (not the game): only its kind matters to the mod.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    /**
     * Holds no experience value, unlike the game's orb.
     */
    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }
}
