// Stand-in for the game's Level (not the game): blocks in a map (default air), block entities, entities by id, time,
// difficulty, border and entity ticking with the loader's tick events; effects (sound, particles, packets) are no-ops.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Level implements BlockGetter, LevelAccessor, LevelReader {
    private static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("the_end"));
    private static final int MIN_Y = -64;
    /**
     * Fixed for every dimension here, while the game takes the height range from the dimension
     * type, so the Nether gets the overworld's range too.
     */
    private static final int MAX_Y = 319;
    private static final int MAX_HORIZONTAL = 30_000_000;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final RandomSource random = RandomSource.create();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private DamageSources damageSources;
    private Difficulty difficulty = Difficulty.NORMAL;
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return clientSide; }

    public RandomSource getRandom() { return random; }

    public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }

    /** Null on the client; a server level returns its server. */
    public MinecraftServer getServer() { return null; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    // ---- time, difficulty, border ----
    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    public Difficulty getDifficulty() { return difficulty; }

    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    /** Chunks are not tracked one by one: every chunk counts as inhabited since the level began. */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(difficulty, dayTime, gameTime, getMoonBrightness());
    }

    /** 1 at full moon down to 0 at new moon, over the eight-day lunar cycle. */
    public float getMoonBrightness() { return Math.abs(4 - (int) (dayTime / 24000L % 8L)) / 4.0F; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    /** 0 at noon up to 11 at midnight, following the sun's height over the 24000-tick day. */
    public int getSkyDarken() {
        // The sun term is the only input here, while the game also darkens the sky for rain and
        // thunder.
        double sun = Math.cos(((dayTime % 24000L) / 24000.0 - 0.25) * 2.0 * Math.PI);
        return (int) ((1.0 - Math.clamp(sun * 2.0 + 0.5, 0.0, 1.0)) * 11.0);
    }

    /** Sky light is full where nothing with a collision shape stands above; block light is what the block emits. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Block light counts only the block's own emission, with no spread from neighbouring
        // sources, unlike the game's light engine.
        if (layer == LightLayer.BLOCK) return getBlockState(pos).getLightEmission();
        // The sky test only checks for any block with a collision shape higher in the same column,
        // so one glass-like or partial block darkens it fully to 0.
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos at = e.getKey();
            if (at.getX() == pos.getX() && at.getZ() == pos.getZ() && at.getY() > pos.getY()
                    && !e.getValue().getCollisionShape(this, at).isEmpty()) return 0;
        }
        return 15;
    }

    // ---- bounds ----
    public int getMinY() { return MIN_Y; }

    public int getMaxY() { return MAX_Y; }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() <= MAX_Y && hasChunkAt(pos);
    }

    /** The stand-in keeps every chunk inside the horizontal world limits loaded. */
    public boolean hasChunkAt(BlockPos pos) {
        return Math.abs(pos.getX()) < MAX_HORIZONTAL && Math.abs(pos.getZ()) < MAX_HORIZONTAL;
    }

    public boolean isLoaded(BlockPos pos) { return hasChunkAt(pos); }

    public boolean mayInteract(Entity entity, BlockPos pos) { return worldBorder.isWithinBounds(pos); }

    // ---- blocks ----
    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Positions outside the height range also read as plain air here, while the game returns
        // void air for them.
        BlockState state = isInWorldBounds(pos) ? blocks.get(pos) : null;
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
    }

    /**
     * Writes the state; false when out of bounds or unchanged. A changed block drops its block entity, and a block
     * that carries one gets a fresh one.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags go only to sendBlockUpdated, which does nothing, so no neighbour updates or
        // place and remove callbacks run, unlike the game.
        if (!isInWorldBounds(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        pos = pos.immutable();
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity != null && old.getBlock() != state.getBlock()) {
            blockEntities.remove(pos).setRemoved();
            blockEntity = null;
        }
        if (blockEntity != null) blockEntity.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) setBlockEntity(created);
        }
        sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always leaves plain air and ignores isMoving, while the game leaves the position's fluid
        // block behind, so a waterlogged block would keep its water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Breaks the block to air, dropping its item first when {@code dropBlock} (see Block.dropResources). */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos);
        // The breaker is ignored and the position always becomes air, while the game leaves the
        // fluid block behind and plays break effects and a game event.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean noCollision(AABB box) { return noCollision(null, box); }

    /** No block collision shape overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        // The entity argument is ignored and only block shapes count, while the game also checks
        // colliding entities and the world border.
        for (BlockPos pos : positionsIn(box))
            for (AABB part : getBlockState(pos).getCollisionShape(this, pos).toAabbs())
                if (part.move(pos).intersects(box)) return false;
        return true;
    }

    public boolean containsAnyLiquid(AABB box) {
        for (BlockPos pos : positionsIn(box))
            if (!getFluidState(pos).isEmpty()) return true;
        return false;
    }

    private static List<BlockPos> positionsIn(AABB box) {
        List<BlockPos> out = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) out.add(new BlockPos(x, y, z));
        return out;
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        return capability.getCapability(this, pos, state, blockEntity, context);
    }

    // ---- entities ----
    /** Adds the entity unless it is removed, already present, or a listener cancels its EntityJoinLevelEvent. */
    public boolean addFreshEntity(Entity entity) {
        // Duplicates are found by the integer id here; the game's server level also turns away an
        // entity whose UUID is already present.
        if (entity.isRemoved() || entities.containsKey(entity.getId())) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Takes the entity out of this level without changing it (logout, dimension change). */
    public void removeEntity(Entity entity) { entities.remove(entity.getId(), entity); }

    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities.values())
            if (!entity.isRemoved() && entity.getUUID().equals(uuid)) return entity;
        return null;
    }

    public List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : entities.values()) if (!entity.isRemoved()) out.add(entity);
        return out;
    }

    public List<? extends Player> players() { return getEntitiesOfClass(Player.class, null, p -> true); }

    public Player getPlayerByUUID(UUID uuid) { return getEntity(uuid) instanceof Player player ? player : null; }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }

    /** A new mutable list of the entities other than {@code except} whose boxes overlap {@code box}. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : entities.values())
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) out.add(entity);
        return out;
    }

    /** As {@link #getEntities}, by class; a null box matches everywhere. */
    public <T> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity.isRemoved() || !type.isInstance(entity) || box != null && !entity.getBoundingBox().intersects(box)) continue;
            T typed = type.cast(entity);
            if (filter.test(typed)) out.add(typed);
        }
        return out;
    }

    /**
     * Ticks every entity once, inside EntityTickEvent.Pre (cancelling skips the tick) and Post, with players also
     * inside PlayerTickEvent.Pre/Post; removed entities are dropped afterwards.
     */
    protected void tickEntities() {
        // Passengers are ticked directly here, like any other entity, while the game skips them in
        // this loop and ticks them through their vehicle.
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity.isRemoved()) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            if (entity instanceof Player player) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
                entity.tick();
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            } else {
                entity.tick();
            }
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        entities.values().removeIf(Entity::isRemoved);
    }

    // ---- effects seen only by clients: the stand-in shows nothing ----
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    public void gameEvent(Entity entity, Holder<GameEvent> event, Vec3 at) {
    }

    public void levelEvent(Entity entity, int type, BlockPos pos, int data) {
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Entity except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
    }
}
