// Stand-in for the game's ClientLevel (not the game): the client's copy of a level, holding the entities the client
// knows of; ticked by Minecraft.tick(). Its blocks are those of the in-process server's level, as if every block
// update reached the client at once.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public void addEntity(Entity entity) { addFreshEntity(entity); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        Level source = server == null ? null : server.getLevel(dimension());
        return source != null ? source.getBlockState(pos) : super.getBlockState(pos);
    }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    public void tick() {
        gameTime++;
        dayTime++;
        tickEntities();
    }
}
