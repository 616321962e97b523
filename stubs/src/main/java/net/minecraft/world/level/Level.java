// Stand-in for the game/loader type net.minecraft.world.level.Level: not the game, only the members the mod calls.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements BlockGetter, LevelAccessor, LevelReader {
    public static ResourceKey<Level> END = null;
    public static ResourceKey<Level> NETHER = null;
    public static ResourceKey<Level> OVERWORLD = null;
    public boolean addFreshEntity(Entity p0) { throw new UnsupportedOperationException("stand-in: addFreshEntity"); }
    public void addParticle(ParticleOptions p0, double p1, double p2, double p3, double p4, double p5, double p6) {}
    public void broadcastEntityEvent(Entity p0, byte p1) {}
    public boolean containsAnyLiquid(AABB p0) { throw new UnsupportedOperationException("stand-in: containsAnyLiquid"); }
    public DamageSources damageSources() { throw new UnsupportedOperationException("stand-in: damageSources"); }
    public boolean destroyBlock(BlockPos p0, boolean p1, Entity p2) { throw new UnsupportedOperationException("stand-in: destroyBlock"); }
    public ResourceKey<Level> dimension() { throw new UnsupportedOperationException("stand-in: dimension"); }
    public void gameEvent(Entity p0, Holder<GameEvent> p1, Vec3 p2) {}
    public int getBrightness(LightLayer p0, BlockPos p1) { throw new UnsupportedOperationException("stand-in: getBrightness"); }
    public <T,C> T getCapability(BlockCapability<T,C> p0, BlockPos p1, BlockState p2, BlockEntity p3, C p4) { throw new UnsupportedOperationException("stand-in: getCapability"); }
    public DifficultyInstance getCurrentDifficultyAt(BlockPos p0) { throw new UnsupportedOperationException("stand-in: getCurrentDifficultyAt"); }
    public Difficulty getDifficulty() { throw new UnsupportedOperationException("stand-in: getDifficulty"); }
    public List<Entity> getEntities(Entity p0, AABB p1) { throw new UnsupportedOperationException("stand-in: getEntities"); }
    public List<Entity> getEntities(Entity p0, AABB p1, Predicate<? super Entity> p2) { throw new UnsupportedOperationException("stand-in: getEntities"); }
    public <T> List<T> getEntitiesOfClass(Class<T> p0, AABB p1, Predicate<? super T> p2) { throw new UnsupportedOperationException("stand-in: getEntitiesOfClass"); }
    public Entity getEntity(int p0) { throw new UnsupportedOperationException("stand-in: getEntity"); }
    public long getGameTime() { throw new UnsupportedOperationException("stand-in: getGameTime"); }
    public int getMaxY() { throw new UnsupportedOperationException("stand-in: getMaxY"); }
    public int getMinY() { throw new UnsupportedOperationException("stand-in: getMinY"); }
    public RandomSource getRandom() { throw new UnsupportedOperationException("stand-in: getRandom"); }
    public MinecraftServer getServer() { throw new UnsupportedOperationException("stand-in: getServer"); }
    public int getSkyDarken() { throw new UnsupportedOperationException("stand-in: getSkyDarken"); }
    public WorldBorder getWorldBorder() { throw new UnsupportedOperationException("stand-in: getWorldBorder"); }
    public boolean hasChunkAt(BlockPos p0) { throw new UnsupportedOperationException("stand-in: hasChunkAt"); }
    public boolean isClientSide() { throw new UnsupportedOperationException("stand-in: isClientSide"); }
    public boolean isInWorldBounds(BlockPos p0) { throw new UnsupportedOperationException("stand-in: isInWorldBounds"); }
    public boolean isLoaded(BlockPos p0) { throw new UnsupportedOperationException("stand-in: isLoaded"); }
    public void levelEvent(Entity p0, int p1, BlockPos p2, int p3) {}
    public boolean mayInteract(Entity p0, BlockPos p1) { throw new UnsupportedOperationException("stand-in: mayInteract"); }
    public boolean noCollision(Entity p0, AABB p1) { throw new UnsupportedOperationException("stand-in: noCollision"); }
    public boolean noCollision(AABB p0) { throw new UnsupportedOperationException("stand-in: noCollision"); }
    public void playSound(Entity p0, double p1, double p2, double p3, SoundEvent p4, SoundSource p5, float p6, float p7) {}
    public void playSound(Entity p0, Entity p1, SoundEvent p2, SoundSource p3, float p4, float p5) {}
    public RegistryAccess registryAccess() { throw new UnsupportedOperationException("stand-in: registryAccess"); }
    public void sendBlockUpdated(BlockPos p0, BlockState p1, BlockState p2, int p3) {}
    public boolean setBlock(BlockPos p0, BlockState p1, int p2) { throw new UnsupportedOperationException("stand-in: setBlock"); }
}
