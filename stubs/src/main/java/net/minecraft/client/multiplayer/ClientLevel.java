// Stand-in for the game/loader type net.minecraft.client.multiplayer.ClientLevel: not the game, only the members the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public void addEntity(Entity p0) {}
    public Iterable<Entity> entitiesForRendering() { return null; }
}
