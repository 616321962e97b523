// Stand-in for the game's Entity (not the game): id, UUID, level, position/rotation, motion with simple block
// collision, bounding box from the type's size, riding, removal, custom name, fire and fluid checks.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public SynchedEntityData entityData;
    public double fallDistance;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    public boolean hurtMarked;
    public int invulnerableTime;
    /** Set when the motion changed in a way clients must be told of (knockback, pushes). */
    public boolean needsSync;
    public int tickCount;
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    public float yRotO, xRotO;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.containing(0, 0, 0);
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private float yRot, xRot;
    private boolean onGround;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private Component customName;
    private boolean customNameVisible, invulnerable, noGravity, silent, sprinting, invisible;
    private int remainingFireTicks;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}

    public SynchedEntityData getEntityData() { return entityData; }

    // ---- identity ----
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    /** Moves the entity to another level object (dimension change); the level's storage is updated by its owner. */
    public void setLevel(Level level) { this.level = level; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public RandomSource getRandom() { return random; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** Writes the entity's UUID, custom name and persistent data, then the subclass's own fields. */
    public void saveWithoutId(ValueOutput output) {
        output.store("UUID", net.minecraft.core.UUIDUtil.CODEC, uuid);
        // The custom name is saved as plain text, while the game stores the full component through
        // its codec.
        if (customName != null) output.putString("CustomName", customName.getString());
        if (persistentData != null) output.store("NeoForgeData", CompoundTag.CODEC, persistentData);
        addAdditionalSaveData(output);
    }

    protected void addAdditionalSaveData(ValueOutput output) {}

    /** Reads back the persistent data {@link #saveWithoutId} wrote (a player's saved tag, read at login). */
    public void load(ValueInput input) {
        // Only the persistent data is read back, unlike the game, which restores position, motion,
        // rotation, fire, flags and the subclass's own fields.
        input.read("NeoForgeData", CompoundTag.CODEC).ifPresent(tag -> persistentData = tag);
    }

    // ---- position and rotation ----
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    /** Height fraction of the bounding box above the feet. */
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public BlockPos blockPosition() { return blockPosition; }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        float w = getBbWidth() / 2;
        bb = new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public Vec3 getPosition(float partial) {
        return new Vec3(xo + (getX() - xo) * partial, yo + (getY() - yo) * partial, zo + (getZ() - zo) * partial);
    }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void copyPosition(Entity other) {
        snapTo(other.getX(), other.getY(), other.getZ(), other.getYRot(), other.getXRot());
    }

    public void teleportTo(double x, double y, double z) {
        if (level instanceof ServerLevel) {
            snapTo(x, y, z, yRot, xRot);
            for (Entity passenger : passengers) passenger.setPos(x, y + getBbHeight(), z);
        }
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.clamp(xRot % 360.0F, -90.0F, 90.0F); }
    /**
     * Returns the body yaw, unlike the game's Entity, which returns 0 and leaves a separate head
     * yaw to living entities.
     */
    public float getYHeadRot() { return yRot; }
    public float getViewXRot(float partial) { return partial == 1.0F ? xRot : xRotO + (xRot - xRotO) * partial; }
    public float getViewYRot(float partial) { return partial == 1.0F ? yRot : yRotO + (yRot - yRotO) * partial; }

    public Vec3 getLookAngle() { return getViewVector(1.0F); }

    public Vec3 getViewVector(float partial) {
        return calculateViewVector(getViewXRot(partial), getViewYRot(partial));
    }

    protected static Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        double cos = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cos, -Math.sin(pitch), Math.cos(yaw) * cos);
    }

    // ---- size ----
    public float getBbWidth() { return type == null ? 0.0F : type.width(); }
    public float getBbHeight() { return type == null ? 0.0F : type.height(); }
    public float getEyeHeight() { return type == null ? 0.0F : type.eyeHeight(); }
    public AABB getBoundingBox() { return bb; }
    public double getEyeY() { return getY() + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public Vec3 getEyePosition(float partial) {
        return new Vec3(xo + (getX() - xo) * partial, yo + (getY() - yo) * partial + getEyeHeight(),
                zo + (getZ() - zo) * partial);
    }

    public float maxUpStep() { return 0.0F; }

    // ---- distance ----
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- motion ----
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public boolean onGround() { return onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public void push(Vec3 push) {
        setDeltaMovement(deltaMovement.x + push.x, deltaMovement.y + push.y, deltaMovement.z + push.z);
        needsSync = true;
    }

    /** Pushes two overlapping entities apart, as the game does for crowding. */
    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other)) return;
        double dx = other.getX() - getX(), dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) return;
        double d = Math.sqrt(max);
        dx /= d;
        dz /= d;
        double scale = Math.min(1.0, 1.0 / d) * 0.05;
        dx *= scale;
        dz *= scale;
        if (isPushable() && vehicle == null) push(new Vec3(-dx, 0.0, -dz));
        if (other.isPushable() && other.vehicle == null) other.push(new Vec3(dx, 0.0, dz));
    }

    private boolean isPassengerOfSameVehicle(Entity other) {
        return vehicle != null && vehicle == other.vehicle;
    }

    /**
     * Moves by {@code motion}, stopping each axis at the block collision boxes in the way (Y first, then X and Z,
     * stepping up by {@link #maxUpStep()} when a horizontal move is blocked on the ground).
     */
    public void move(Vec3 motion) {
        if (noPhysics()) {
            setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
            return;
        }
        double step = maxUpStep();
        AABB sweep = new AABB(Math.min(bb.minX, bb.minX + motion.x), Math.min(bb.minY, bb.minY + motion.y) - 1,
                Math.min(bb.minZ, bb.minZ + motion.z), Math.max(bb.maxX, bb.maxX + motion.x),
                Math.max(bb.maxY, bb.maxY + motion.y) + step, Math.max(bb.maxZ, bb.maxZ + motion.z));
        List<AABB> obstacles = blockBoxes(sweep);
        double dy = collide(bb, obstacles, 1, motion.y);
        AABB box = shift(bb, 0, dy, 0);
        boolean grounded = motion.y < 0 && dy != motion.y || onGround && motion.y <= 0;
        double dx = collide(box, obstacles, 0, motion.x);
        box = shift(box, dx, 0, 0);
        double dz = collide(box, obstacles, 2, motion.z);
        if ((dx != motion.x || dz != motion.z) && grounded && step > 0) {
            AABB up = shift(bb, 0, dy, 0);
            double rise = collide(up, obstacles, 1, step);
            AABB raised = shift(up, 0, rise, 0);
            double sx = collide(raised, obstacles, 0, motion.x);
            double sz = collide(shift(raised, sx, 0, 0), obstacles, 2, motion.z);
            if (sx * sx + sz * sz > dx * dx + dz * dz) {
                double down = collide(shift(raised, sx, 0, sz), obstacles, 1, -rise);
                dx = sx;
                dz = sz;
                dy += rise + down;
            }
        }
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        horizontalCollision = dx != motion.x || dz != motion.z;
        verticalCollision = dy != motion.y;
        verticalCollisionBelow = verticalCollision && motion.y < 0;
        onGround = verticalCollisionBelow;
        if (onGround) {
            if (fallDistance > 0) checkFallDamage(fallDistance);
            fallDistance = 0;
        } else if (dy < 0) {
            fallDistance -= dy;
        }
        if (horizontalCollision || verticalCollision) {
            deltaMovement = new Vec3(dx != motion.x ? 0 : deltaMovement.x, dy != motion.y ? 0 : deltaMovement.y,
                    dz != motion.z ? 0 : deltaMovement.z);
        }
    }

    /** Called on landing with the distance fallen; living entities take fall damage here. */
    protected void checkFallDamage(double distance) {}

    /**
     * Physics are skipped only when there is no level, while the game uses a noPhysics field that
     * individual entities set.
     */
    protected boolean noPhysics() { return level == null; }

    private List<AABB> blockBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        for (int x = (int) Math.floor(area.minX); x < Math.ceil(area.maxX); x++)
            for (int y = (int) Math.floor(area.minY); y < Math.ceil(area.maxY); y++)
                for (int z = (int) Math.floor(area.minZ); z < Math.ceil(area.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB part : level.getBlockState(pos).getCollisionShape(level, pos).toAabbs()) out.add(part.move(pos));
                }
        return out;
    }

    private static AABB shift(AABB b, double x, double y, double z) {
        return new AABB(b.minX + x, b.minY + y, b.minZ + z, b.maxX + x, b.maxY + y, b.maxZ + z);
    }

    private static double min(AABB b, int axis) { return axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ; }
    private static double max(AABB b, int axis) { return axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ; }

    /** How far {@code box} can move by {@code d} along the axis (0 x, 1 y, 2 z) before touching an obstacle. */
    private static double collide(AABB box, List<AABB> obstacles, int axis, double d) {
        if (d == 0) return 0;
        for (AABB o : obstacles) {
            boolean across = true;
            for (int a = 0; a < 3; a++)
                if (a != axis && (max(o, a) <= min(box, a) || min(o, a) >= max(box, a))) across = false;
            if (!across) continue;
            if (d > 0 && min(o, axis) >= max(box, axis) - 1.0E-7) d = Math.min(d, Math.max(0, min(o, axis) - max(box, axis)));
            else if (d < 0 && max(o, axis) <= min(box, axis) + 1.0E-7) d = Math.max(d, Math.min(0, max(o, axis) - min(box, axis)));
        }
        return d;
    }

    // ---- ticking ----
    public void tick() { baseTick(); }

    public void baseTick() {
        xOld = xo = getX();
        yOld = yo = getY();
        zOld = zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
        if (level instanceof ServerLevel serverLevel) {
            if (isInLava() && !fireImmune()) {
                remainingFireTicks = Math.max(remainingFireTicks, 300);
                hurtServer(serverLevel, damageSources().lava(), 4.0F);
            }
            if (remainingFireTicks > 0) {
                if (fireImmune()) {
                    remainingFireTicks = Math.max(0, remainingFireTicks - 4);
                } else {
                    if (remainingFireTicks % 20 == 0 && !isInLava()) hurtServer(serverLevel, damageSources().onFire(), 1.0F);
                    remainingFireTicks--;
                }
                if (isInWater()) remainingFireTicks = 0;
            }
        }
        if (getY() < level.getMinY() - 64) onBelowWorld();
    }

    /** Falling out of the world removes a plain entity; living entities are hurt instead. */
    protected void onBelowWorld() { discard(); }

    public void handleEntityEvent(byte id) {}

    // ---- damage ----
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /** The base invulnerability rule, passed through NeoForge's invulnerability check event. */
    public boolean isInvulnerableToBase(DamageSource source) {
        boolean vanilla = isRemoved()
                || invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !source.isCreativePlayer()
                || source.is(DamageTypeTags.IS_FIRE) && fireImmune()
                || source.is(DamageTypeTags.IS_FALL) && is(net.minecraft.tags.EntityTypeTags.FALL_DAMAGE_IMMUNE);
        return CommonHooks.isEntityInvulnerableTo(this, source, vanilla);
    }

    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean fireImmune() { return type != null && type.fireImmune(); }
    public boolean ignoreExplosion(Explosion explosion) { return false; }
    public void onExplosionHit(Entity source) {}
    public boolean isAttackable() { return true; }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && canBeSeenByAnyone(); }
    public boolean canBeSeenByAnyone() { return !isSpectator() && isAlive(); }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean isAlliedTo(Entity other) { return false; }
    public boolean is(TagKey<EntityType<?>> tag) { return type != null && type.is(tag); }

    // ---- fire and fluids ----
    public boolean isOnFire() { return remainingFireTicks > 0 && !fireImmune(); }
    public void clearFire() { remainingFireTicks = 0; }
    public boolean isInWater() { return getFluidHeight(FluidTags.WATER) > 0; }
    public boolean isInLava() { return getFluidHeight(FluidTags.LAVA) > 0; }
    public boolean isInFluidType() { return isInWater() || isInLava(); }
    public double getFluidJumpThreshold() { return getEyeHeight() < 0.4 ? 0.0 : 0.4; }

    /** Depth of the given fluid above the feet, read from the fluid states inside the bounding box. */
    public double getFluidHeight(TagKey<Fluid> fluid) {
        // Heights are worked out from the blocks on every call, unlike the game, which caches them
        // once per tick and also pushes the entity along flowing fluid.
        if (level == null) return 0;
        AABB box = bb;
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.ceil(box.maxX);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.ceil(box.maxY);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.ceil(box.maxZ);
        double height = 0;
        for (int x = x0; x < Math.max(x1, x0 + 1); x++)
            for (int y = y0; y < Math.max(y1, y0 + 1); y++)
                for (int z = z0; z < Math.max(z1, z0 + 1); z++) {
                    BlockPos pos = BlockPos.containing(x, y, z);
                    FluidState state = level.getFluidState(pos);
                    if (!state.is(fluid)) continue;
                    double top = y + state.getHeight(level, pos);
                    if (top >= box.minY) height = Math.max(height, top - box.minY);
                }
        return height;
    }

    // ---- flags ----
    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isSpectator() { return false; }
    public boolean isFallFlying() { return false; }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    // ---- names ----
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public Component getName() { return customName != null ? customName : getTypeName(); }
    protected Component getTypeName() { return Component.translatable(type == null ? "entity.unknown" : type.getDescriptionId()); }
    /**
     * Returns the bare name, unlike the game, which adds team formatting, a hover event and the
     * UUID as insertion text.
     */
    public Component getDisplayName() { return getName(); }

    // ---- riding ----
    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }

    /**
     * The force and sendEvent flags are ignored and no riding checks or events run, unlike the
     * game.
     */
    public boolean startRiding(Entity target, boolean force, boolean sendEvent) {
        if (target == vehicle || target == this || target.vehicle == this) return false;
        stopRiding();
        vehicle = target;
        target.passengers.add(this);
        // The passenger is placed once on top of the vehicle and does not follow it afterwards,
        // unlike the game, which repositions riders every tick.
        setPos(target.getX(), target.getY() + target.getBbHeight(), target.getZ());
        return true;
    }

    public void stopRiding() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        vehicle = null;
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) passenger.stopRiding();
    }

    // ---- removal ----
    public boolean isRemoved() { return removalReason != null; }
    public Entity.RemovalReason getRemovalReason() { return removalReason; }
    public boolean isAlive() { return !isRemoved(); }
    public void discard() { remove(RemovalReason.DISCARDED); }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        ejectPassengers();
        stopRiding();
    }

    public enum RemovalReason {
        /**
         * The game's enum also has UNLOADED_WITH_PLAYER and tells whether each reason destroys or
         * saves the entity; this stub has neither.
         */
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION;
    }
}
