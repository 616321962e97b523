// Stand-in for the game/loader type net.neoforged.neoforge.event.entity.EntityJoinLevelEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.level.Level;

public class EntityJoinLevelEvent extends EntityEvent {
    public Level getLevel() { return null; }
}
