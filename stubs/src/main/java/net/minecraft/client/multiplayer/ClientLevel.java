// Stand-in for the game's ClientLevel (not the game): the client's copy of a level, holding the entities the client
// knows of; ticked by Minecraft.tick().
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public void addEntity(Entity entity) { addFreshEntity(entity); }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    public void tick() {
        gameTime++;
        dayTime++;
        tickEntities();
    }
}
