// Stand-in for the game's Painting (not the game): only its kind matters to the mod.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Extends Entity directly; the game's painting is a hanging entity.
 */
public class Painting extends Entity {
    public Painting(EntityType<? extends Painting> type, Level level) { super(type, level); }
}
