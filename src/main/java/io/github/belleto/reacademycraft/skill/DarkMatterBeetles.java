package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.config.AcademyConfig;
import io.github.belleto.reacademycraft.event.AbilityEvent;
import io.github.belleto.reacademycraft.event.AcademyLivingAttackEvent;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.DarkBeetleShot;
import io.github.belleto.reacademycraft.world.AcademyContent;
import io.github.belleto.reacademycraft.world.entity.DarkMatterBeetle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Dark Matter beetles: the server-side party of beetles each owner keeps, their beams,
 * strikes, repair, targeting and the hold-to-recall key.
 */
@EventBusSubscriber(modid = "academy")
public final class DarkMatterBeetles {
    public static final Identifier ID = DarkMatter.BEETLE;
    /**
     * The cap counts live and stored beetles together, since cast checks both lists against it.
     */
    public static final int MAX_BEETLES = 3;
    /**
     * Doubled, this gives TELEPORT_DISTANCE, so a beetle is left behind at 64 blocks.
     */
    public static final double RETURN_DISTANCE = 32.0;
    // Beyond this distance from the owner a beetle counts as left behind.
    public static final double TELEPORT_DISTANCE = RETURN_DISTANCE * 2.0;
    // Ticks spent beyond that before the beetle is teleported back.
    public static final int TELEPORT_AFTER = 40;
    // Follow-distance setting range, in steps of FOLLOW_STEP.
    public static final int FOLLOW_MIN = 8;
    public static final int FOLLOW_MAX = 48;
    public static final int FOLLOW_STEP = 4;
    public static final int FOLLOW_DEFAULT = 32;
    public static final int FOLLOW_RESUME = 4;
    public static final int MELEE_INTERVAL = 30; // ticks between melee strikes
    public static final int BREAKS_PER_TICK = 12; // cap on beetle block breaks per tick
    // Proficiency gained per landed strike.
    public static final float GAIN = 5.0E-4F;
    // Cap on proficiency gained per second.
    public static final float GAIN_PER_SECOND = 0.001F;
    // CP spent per health point repaired.
    public static final float REPAIR_CP_PER_HP = 2.0F;
    // Blocks a beam travels per tick.
    public static final double SHOT_SPEED = 3.0;
    // Target memories expire after 15 s, as do dead targets.
    public static final int MEMORY_TICKS = 300;
    /**
     * Each memory map holds at most this many entries; note evicts the oldest sighting.
     */
    public static final int MEMORY_LIMIT = 16;
    // Ranges for picking up and keeping nearby wanted enemies.
    public static final double NEARBY_RANGE = 16.0;
    public static final double NEARBY_KEEP = 24.0;
    // Seats behind the owner: radius, angular spread between beetles, and yaw slack.
    public static final double SEAT_RADIUS = 6.0;
    public static final double SEAT_SPREAD = 55.0;
    public static final double SEAT_YAW_SLACK = 75.0;
    public static final double OWNER_CLEARANCE = 3.5;
    public static final double SIBLING_CLEARANCE = 3.0;
    /**
     * Ticks between attempts to bring stored beetles back beside the owner.
     */
    private static final int RETRY_TICKS = 20;

    public enum Stance {
        NEAR("near"),
        MID("mid"),
        FAR("far");

        private final String id;

        Stance(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /**
         * Matching is exact and case-sensitive; an unknown id gives null rather than a default.
         */
        @Nullable
        public static Stance parse(String value) {
            for (Stance s : values()) {
                if (s.id.equals(value)) return s;
            }
            return null;
        }
    }

    /**
     * Repair mode: automatic repair paid with CP, or replacing the weakest beetle
     * when casting with a full party.
     */
    public enum Repair {
        AUTO("auto"),
        RESUMMON("resummon");

        private final String id;

        Repair(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        @Nullable
        public static Repair parse(String value) {
            for (Repair r : values()) {
                if (r.id.equals(value)) return r;
            }
            return null;
        }
    }

    /** A forward beam between world points; advances along its own ray and strikes on contact. */
    private static final class Shot {
        final int id;
        final DarkMatterBeetle beetle;
        final Level level;
        final float damage;
        final Vec3 direction;
        /**
         * The shot's current head; it moves forward by up to SHOT_SPEED each tick.
         */
        Vec3 at;
        /**
         * Remaining travel in blocks. The shot stops once this reaches zero.
         */
        double left;

        Shot(int id, DarkMatterBeetle beetle, Vec3 at, Vec3 direction, double range, float damage) {
            this.id = id;
            this.beetle = beetle;
            this.level = beetle.level();
            this.at = at;
            this.direction = direction;
            this.left = range;
            this.damage = damage;
        }
    }

    /** Per-owner beetle party state. */
    public static final class Party {
        private ServerPlayer player;
        /**
         * List order matters: a beetle's index picks its seat and decides which beetles count as
         * earlier when checking for a crowded target.
         */
        private final List<DarkMatterBeetle> live = new ArrayList<>(MAX_BEETLES);
        private final List<CompoundTag> stored = new ArrayList<>(MAX_BEETLES);
        private final List<Shot> shots = new ArrayList<>();
        /** Insertion-ordered recency map; rank and LRU eviction both read it. */
        private final Map<LivingEntity, Long> attacked = new LinkedHashMap<>();
        /**
         * Kept in recency order like attacked; rank 1 reads it.
         */
        private final Map<LivingEntity, Long> attackers = new LinkedHashMap<>();
        /** Per-tick shared beetle-break budget, reset on a new game-time. */
        private long breakTick = -1L;
        /**
         * Starts far enough in the past that the first landed strike always opens a fresh window.
         */
        private long gainWindow = -100L;
        private int broken;
        private int retry;
        private float gained;
        private boolean repairHeld;
        // Persisted records are adopted once; afterwards the live party is authoritative.
        private boolean adopted;
        /** Whether the nearby enemy scan runs. */
        private boolean nearbyEnemies = true;
        /**
         * NaN means no anchor yet; the first seat call takes the owner's body yaw.
         */
        private float seatYaw = Float.NaN;
        /**
         * Half of Long.MIN_VALUE, so that now - nearbyAt cannot overflow and the first call always
         * scans.
         */
        private long nearbyAt = Long.MIN_VALUE / 2;
        private List<LivingEntity> nearby = List.of();

        Party(ServerPlayer player) {
            this.player = player;
        }

        public ServerPlayer player() {
            return player;
        }

        public int indexOf(DarkMatterBeetle beetle) {
            return live.indexOf(beetle);
        }

        public List<DarkMatterBeetle> members() {
            // Returns the backing list itself, so callers see later changes and must not modify
            // it.
            return live;
        }

        /** Test hook: toggles the nearby enemy scan. */
        public void nearbyEnemiesForTest(boolean on) {
            nearbyEnemies = on;
        }
    }

    /**
     * Keyed by player UUID so a party outlives the player object; clone rebinds it to the new
     * player.
     */
    private static final Map<UUID, Party> PARTIES = new HashMap<>();
    /**
     * Shot ids are shared by all parties and only ever increase, so a client can tell shots apart.
     */
    private static int nextShot;
    /** True while a beetle strike is dealt, so it is not recorded as the owner's own attack. */
    private static boolean striking;

    private DarkMatterBeetles() {
    }

    @Nullable
    public static PlayerAbilityData data(ServerPlayer p) {
        // Null when the player has no ability data; callers treat that as unusable.
        return AbilityCapabilities.of(p).orElse(null);
    }

    /** LERP 100..200. */
    public static float maxHealth(float p) {
        return ArcGen.lerp(100.0F, 200.0F, p);
    }

    /** Summon CP cost, LERP 800..400; overload cost LERP 30..20. */
    public static float spawnCp(float p) {
        return ArcGen.lerp(800.0F, 400.0F, p);
    }

    public static float spawnOverload(float p) {
        return ArcGen.lerp(30.0F, 20.0F, p);
    }

    /** Summon cooldown, LERP 100..60 ticks. */
    public static int spawnCooldown(float p) {
        // Rounded to whole ticks; at p = 0.5 this gives 80.
        return Math.round(ArcGen.lerp(100.0F, 60.0F, p));
    }

    /** Health repaired per second per beetle, LERP 1..3. */
    public static float repairPerSecond(float p) {
        return ArcGen.lerp(1.0F, 3.0F, p);
    }

    /** Melee damage, LERP 10..20. */
    public static float meleeDamage(float p) {
        return ArcGen.lerp(10.0F, 20.0F, p);
    }

    /** Dash damage, LERP 14..28. */
    public static float dashDamage(float p) {
        return ArcGen.lerp(14.0F, 28.0F, p);
    }

    /** Ground speed in blocks per second, LERP 5..7. */
    public static double groundSpeed(float p) {
        return ArcGen.lerp(5.0F, 7.0F, p);
    }

    public static double flightSpeed(float p) {
        // LERP 12..24, rising with proficiency.
        return ArcGen.lerp(12.0F, 24.0F, p);
    }

    /** Dash speed, LERP 16..24. */
    public static double dashSpeed(float p) {
        return ArcGen.lerp(16.0F, 24.0F, p);
    }

    /** Dash range, LERP 8..12. */
    public static double dashRange(float p) {
        return ArcGen.lerp(8.0F, 12.0F, p);
    }

    /** Dash cooldown, LERP 160..80 ticks. */
    public static int dashCooldown(float p) {
        return Math.round(ArcGen.lerp(160.0F, 80.0F, p));
    }

    /** Converts the ground speed into a movement-speed attribute value. */
    public static double groundAttribute(float p) {
        // Square root of the speed over 43.17; a ground speed of 5 gives about 0.340, and 7 gives
        // about 0.403.
        return Math.sqrt(groundSpeed(p) / 43.17);
    }

    /** Beam damage, LERP 8..16. */
    public static float shotDamage(float p) {
        return ArcGen.lerp(8.0F, 16.0F, p);
    }

    /** Beam range, LERP 16..32 blocks. */
    public static double shotRange(float p) {
        return ArcGen.lerp(16.0F, 32.0F, p);
    }

    public static int shotInterval(float p) {
        // Rounded to a whole number, falling from 60 to 40 as proficiency grows.
        return Math.round(ArcGen.lerp(60.0F, 40.0F, p));
    }

    /** The owner's proficiency in the beetle skill. */
    public static float proficiency(ServerPlayer owner) {
        PlayerAbilityData d = data(owner);
        return d == null ? 0.0F : d.getProficiency(ID);
    }

    public static boolean validFollow(int blocks) {
        // Accepts the eleven values 8, 12, ... 48.
        return blocks >= FOLLOW_MIN && blocks <= FOLLOW_MAX && blocks % FOLLOW_STEP == 0;
    }

    public static int followDistance(ServerPlayer owner) {
        PlayerAbilityData d = data(owner);
        return d == null ? FOLLOW_DEFAULT : d.getBeetleFollow();
    }

    /** Range around the owner in which nearby enemies are picked up. */
    public static double nearbyRange(int follow) {
        // Four blocks inside the follow distance, capped at 16: a follow of 8 gives 4, and a
        // follow of 32 gives 16.
        return Math.min(NEARBY_RANGE, follow - FOLLOW_STEP);
    }

    /** Range around the owner in which a current nearby target is kept. */
    public static double nearbyKeep(int follow) {
        // Never smaller than nearbyRange for the same follow distance, so a target that was just
        // picked up is not dropped on the next choice.
        return Math.min(NEARBY_KEEP, follow);
    }

    /** Whether the owner can use the beetle skill: writable data, Dark Matter category, learned. */
    private static boolean usable(PlayerAbilityData data) {
        return !data.isReadOnly()
                && DarkMatter.CATEGORY.equals(data.getAbility())
                && data.hasLearned(ID);
    }

    public static List<DarkMatterBeetle> live(ServerPlayer player) {
        Party party = PARTIES.get(player.getUUID());
        // A copy, so callers cannot alter the party through it.
        return party == null ? List.of() : List.copyOf(party.live);
    }

    public static int storedCount(ServerPlayer player) {
        Party party = PARTIES.get(player.getUUID());
        return party == null ? 0 : party.stored.size();
    }

    /** Live plus stored beetles. */
    public static int count(ServerPlayer player) {
        return live(player).size() + storedCount(player);
    }

    /**
     * Summons a beetle at a free spot beside the owner. Returns an error key, or an empty
     * string on success.
     */
    public static String cast(ServerPlayer player, PlayerAbilityData data, int slot) {
        // Slots run from 0 to 3, and the slot must hold this skill in the current preset.
        if (slot < 0 || slot >= 4 || !ID.equals(data.getSlot(data.getCurrentPreset(), slot))
                || !player.isAlive() || !usable(data)) return "academy.cast.unlearned";
        if (!data.isActive()) return "academy.cast.inactive";
        if (data.isOverloadLocked()) return "academy.cast.overload";
        if (data.isInterfering()) return "academy.cast.interfered";
        if (data.getCooldown(ID) > 0) return "academy.cast.cooldown";
        // Adopt and prune must run before the fullness check, so persisted and unloaded beetles
        // count toward MAX_BEETLES.
        Party party = PARTIES.computeIfAbsent(player.getUUID(), id -> new Party(player));
        party.player = player;
        adopt(party, data);
        prune(party);
        boolean full = party.live.size() + party.stored.size() >= MAX_BEETLES;
        if (full && data.getBeetleRepair() != DarkMatterBeetles.Repair.RESUMMON) {
            // Without resummon mode a full party refuses the cast.
            return "academy.cast.beetle_full";
        }
        // The spot is found before CP is paid, so a cast with no room costs nothing.
        Vec3 at = findSpace(player);
        if (at == null) return "academy.cast.beetle_no_space";
        float p = data.getProficiency(ID);
        // In creative mode the fourth argument is true.
        if (!data.consumeQuiet(ID, spawnCp(p), spawnOverload(p), player.getAbilities().instabuild))
            return "academy.cast.cp";
        // Replacement comes only after payment succeeds, so a failed payment leaves the party
        // untouched.
        if (full) {
            // Drop whichever beetle is weakest by health ratio.
            replaceLowest(party);
        }
        data.setCooldown(ID, spawnCooldown(p));
        spawn(party, at, null, p);
        // Persisted at once rather than waiting for the once-a-second record.
        record(party, data);
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    private static void replaceLowest(Party party) {
        DarkMatterBeetle lowestLive = null;
        CompoundTag lowestStored = null;
        // Comparison is strict, so on a tie the earlier live beetle wins over later ones and over
        // stored beetles.
        float lowest = Float.MAX_VALUE;
        for (DarkMatterBeetle beetle : party.live) {
            float r = beetle.getHealth() / beetle.getMaxHealth();
            if (r < lowest) {
                lowest = r;
                lowestLive = beetle;
                lowestStored = null;
            }
        }
        float max = maxHealth(proficiency(party.player));
        for (CompoundTag tag : party.stored) {
            // Stored beetles are measured against the max health from current proficiency; a
            // record without health reads as 0 and is replaced first.
            float r = tag.getFloatOr("health", 0.0F) / max;
            if (r < lowest) {
                lowest = r;
                lowestStored = tag;
                lowestLive = null;
            }
        }
        if (lowestLive != null) {
            party.live.remove(lowestLive);
            lowestLive.announceRecall();
            // Discarding gives the DISCARDED reason, so prune will not turn this beetle back into
            // stored state.
            lowestLive.discard();
        } else if (lowestStored != null) {
            party.stored.remove(lowestStored);
        }
    }

    private static DarkMatterBeetle spawn(Party party, Vec3 at, @Nullable CompoundTag state, float p) {
        ServerLevel level = party.player.level();
        DarkMatterBeetle beetle = AcademyContent.DARK_MATTER_BEETLE.get()
                .create(level, EntitySpawnReason.MOB_SUMMONED);
        // Binding comes first so the entity knows its party before anything else reads it.
        beetle.bind(party, party.player.getUUID());
        beetle.snapTo(at.x, at.y, at.z, party.player.getYRot(), 0.0F);
        beetle.applyMaxHealth(p);
        // Health is set to full before readState, so a stored beetle returns with its saved health
        // instead of full health.
        beetle.setHealth(beetle.getMaxHealth());
        if (state != null) beetle.readState(state);
        beetle.startEmerging();
        level.addFreshEntity(beetle);
        party.live.add(beetle);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_BLOCK_RESONATE,
                beetle.getSoundSource(), 1.0F, 1.2F);
        return beetle;
    }

    /**
     * A free spot around the owner for a beetle: no collision, no liquid, and ground
     * within three blocks below unless the owner is flying.
     */
    @Nullable
    public static Vec3 findSpace(ServerPlayer owner) {
        ServerLevel level = owner.level();
        EntityType<DarkMatterBeetle> type = AcademyContent.DARK_MATTER_BEETLE.get();
        // With the owner's yaw as base, angle offset 0 is the spot straight ahead. Offsets step by
        // 45 degrees, radii are tried in the order 5, 7, 4, and heights alternate around the
        // owner's block.
        double base = Math.toRadians(owner.getYRot());
        boolean airborne = owner.getAbilities().flying;
        for (int radius : new int[] {5, 7, 4}) {
            for (int a = 0; a < 8; a++) {
                double angle = base + a * Math.PI / 4.0;
                double x = owner.getX() - Math.sin(angle) * radius;
                double z = owner.getZ() + Math.cos(angle) * radius;
                for (int dy : new int[] {0, 1, -1, 2, -2, 3, -3}) {
                    double y = Math.floor(owner.getY()) + dy;
                    BlockPos pos = BlockPos.containing(x, y, z);
                    // Unloaded chunks and spots outside the world border are skipped rather than
                    // loaded or used.
                    if (!level.hasChunkAt(pos) || !level.getWorldBorder().isWithinBounds(pos)) {
                        continue;
                    }
                    AABB box = type.getSpawnAABB(x, y, z);
                    // Unless the owner is flying, something solid must lie within three blocks
                    // below the box, so beetles are not placed over a long drop.
                    if (level.noCollision(box) && !level.containsAnyLiquid(box)
                            && (airborne || !level.noCollision(new AABB(
                            box.minX, box.minY - 3.0D, box.minZ, box.maxX, box.minY, box.maxZ)))) {
                        return new Vec3(x, y, z);
                    }
                }
            }
        }
        return null;
    }

    private static void adopt(Party party, PlayerAbilityData data) {
        // Read-only data does not mark the party as adopted, so a later call can still adopt it.
        if (party.adopted || data.isReadOnly()) return;
        party.adopted = true;
        // Persisted records become the stored beetles.
        ListTag records = data.getBeetleRecords();
        // Records beyond MAX_BEETLES are ignored.
        for (int i = 0; i < Math.min(MAX_BEETLES, records.size()); i++) {
            party.stored.add(records.getCompoundOrEmpty(i));
        }
    }

    /** Reconciles entity fate with the party: death and discard vanish, other removals store. */
    private static void prune(Party party) {
        Iterator<DarkMatterBeetle> it = party.live.iterator();
        while (it.hasNext()) {
            DarkMatterBeetle beetle = it.next();
            // Dying beetles are dropped even before the entity is removed, and they are never
            // stored.
            if (beetle.isDeadOrDying()) {
                it.remove();
                continue;
            }
            if (!beetle.isRemoved()) continue;
            Entity.RemovalReason reason = beetle.getRemovalReason();
            // Any other reason, such as chunk unload or a dimension change, keeps the beetle's
            // state for a later respawn.
            if (reason == Entity.RemovalReason.KILLED || reason == Entity.RemovalReason.DISCARDED) {
                // Killed or discarded beetles are gone for good.
            } else {
                // Unloaded or otherwise removed beetles are kept as stored state.
                party.stored.add(beetle.writeState());
            }
            it.remove();
        }
    }

    /** Persists live and stored beetles into the owner's data. */
    private static void record(Party party, PlayerAbilityData data) {
        ListTag list = new ListTag();
        // Live beetles come first; stored tags are copied so later changes to the list cannot
        // reach the saved data.
        for (DarkMatterBeetle b : party.live) list.add(b.writeState());
        for (CompoundTag stored : party.stored) list.add(stored.copy());
        data.setBeetleRecords(list);
    }

    /** Turns a live beetle into stored state. */
    private static void store(Party party, DarkMatterBeetle beetle) {
        party.live.remove(beetle);
        // State is written before discard so the saved tag reflects the beetle as it was.
        party.stored.add(beetle.writeState());
        beetle.discard();
    }

    /** Logout: keeps the beetles as data rather than killing them. */
    public static void stash(ServerPlayer player) {
        // The party leaves the map, so restore on the next login builds a fresh one from the
        // records.
        Party party = PARTIES.remove(player.getUUID());
        if (party == null) return;
        prune(party);
        // Iterates over a copy because store removes from the live list.
        for (DarkMatterBeetle beetle : List.copyOf(party.live)) store(party, beetle);
        PlayerAbilityData data = data(player);
        if (data != null) record(party, data);
    }

    /** On login, adopts the persisted records as stored beetles. */
    public static void restore(ServerPlayer player) {
        PlayerAbilityData data = data(player);
        // Without records no party is created, so an idle player has no map entry.
        if (data == null || data.isReadOnly() || data.getBeetleRecords().isEmpty()) return;
        Party party = PARTIES.computeIfAbsent(player.getUUID(), id -> new Party(player));
        party.player = player;
        adopt(party, data);
    }

    /**
     * Recalls every beetle and erases the records. Returns whether anything existed.
     */
    public static boolean recallAll(ServerPlayer player) {
        Party party = PARTIES.remove(player.getUUID());
        PlayerAbilityData data = data(player);
        // Records alone count as something existing, even when no party is loaded.
        boolean any = data != null && !data.getBeetleRecords().isEmpty();
        if (party != null) {
            any |= !party.live.isEmpty() || !party.stored.isEmpty();
            for (DarkMatterBeetle beetle : party.live) {
                if (!beetle.isRemoved()) beetle.announceRecall();
                beetle.discard();
            }
        }
        // Records are cleared even when no party existed, so the beetles cannot come back on the
        // next login.
        if (data != null) data.setBeetleRecords(new ListTag());
        return any;
    }

    /**
     * A held press of the beetle key. The press lives while the client keeps renewing it
     * within HOLD_LEASE; held for RECALL_HOLD ticks it recalls every beetle.
     */
    private static final class Press {
        final ServerPlayer player;
        final int slot;
        final long since;
        long beat;
        boolean recalled;

        Press(ServerPlayer player, int slot, long now) {
            this.player = player;
            this.slot = slot;
            this.beat = now;
            this.since = now;
        }
    }

    private static final Map<UUID, Press> PRESSES = new HashMap<>();
    /** Beetles earlier in the party that may share a target before another is sought. */
    public static final int SAME_TARGET_LIMIT = 2;
    public static final int RECALL_HOLD = 40; // ticks held before recalling
    public static final int HOLD_LEASE = 15; // ticks a press survives without a renewal

    /** Starts a press of the beetle key. */
    public static String press(ServerPlayer player, PlayerAbilityData data, int slot) {
        if (slot < 0 || slot >= 4 || !ID.equals(data.getSlot(data.getCurrentPreset(), slot))
                || !player.isAlive() || !usable(data)) {
            return "academy.cast.unlearned";
        }
        if (!data.isActive()) return "academy.cast.inactive";
        // A new press replaces any earlier press of the same player.
        PRESSES.put(player.getUUID(), new Press(player, slot, player.level().getGameTime()));
        return "";
    }

    /** Each client beat keeps the press alive. */
    public static void renew(ServerPlayer player, int slot) {
        Press press = PRESSES.get(player.getUUID());
        if (press != null && press.slot == slot) press.beat = player.level().getGameTime();
    }

    /** Key release: a short press summons, one held for RECALL_HOLD recalls. */
    public static void release(ServerPlayer player, int slot) {
        Press press = PRESSES.get(player.getUUID());
        if (press == null || press.slot != slot) return;
        PRESSES.remove(player.getUUID());
        if (press.recalled) return; // already recalled while held
        // Checked on release as well, since the press tick may not yet have run in the tick the
        // hold crosses RECALL_HOLD.
        if (player.level().getGameTime() - press.since >= RECALL_HOLD) {
            PlayerAbilityData recallData = data(player);
            if (recallData != null && usable(recallData)) recallAll(player);
            return;
        }
        PlayerAbilityData data = data(player);
        if (data == null) return;
        cast(player, data, slot);
        // Sync runs even when cast returned an error key.
        AbilitySyncEvents.sync(player, true);
    }

    /** Drops the press of this slot without acting. */
    public static void cancel(ServerPlayer player, int slot) {
        Press press = PRESSES.get(player.getUUID());
        if (press != null && press.slot == slot) PRESSES.remove(player.getUUID());
    }

    /** Drops any press of the player. */
    public static void stopPress(ServerPlayer player) {
        PRESSES.remove(player.getUUID());
    }

    public static boolean pressing(ServerPlayer player) {
        return PRESSES.containsKey(player.getUUID());
    }

    /** Test-only: a press held for {@code heldTicks}, beating this game-time. */
    public static void pressHeldForTest(ServerPlayer player, int slot, int heldTicks) {
        long now = player.level().getGameTime();
        // Backdating since makes the press look already held for heldTicks.
        Press press = new Press(player, slot, now - heldTicks);
        press.beat = now;
        PRESSES.put(player.getUUID(), press);
    }

    public static void tickPressForTest(ServerPlayer player) {
        Press press = PRESSES.get(player.getUUID());
        if (press == null) return;
        if (!tickPress(press)) PRESSES.remove(player.getUUID());
    }

    private static void tickPresses() {
        Iterator<Press> it = PRESSES.values().iterator();
        while (it.hasNext()) {
            if (!tickPress(it.next())) it.remove();
        }
    }

    /** One server tick of a live press. Returns false once the press has lapsed. */
    private static boolean tickPress(Press press) {
        ServerPlayer player = press.player;
        long now = player.level().getGameTime();
        // More than HOLD_LEASE ticks without a renewal ends the press; 15 ticks is still alive, 16
        // is not.
        if (!player.isAlive() || player.isRemoved() || now - press.beat > HOLD_LEASE) {
            return false; // dead, gone or no longer renewed: nothing recalls
        }
        // Recall happens at most once per press; the recalled flag also stops release from casting
        // afterwards.
        if (!press.recalled && now - press.since >= RECALL_HOLD) {
            press.recalled = true;
            PlayerAbilityData data = data(player);
            if (data != null && usable(data)) recallAll(player);
        }
        return true;
    }

    private static void tick(Party party) {
        ServerPlayer player = party.player;
        PlayerAbilityData data = data(player);
        // Read-only data skips the whole tick, including repair, shots and respawn.
        if (data == null || data.isReadOnly()) return;
        // The beetles go once the skill is no longer usable.
        if (!usable(data)) {
            recallAll(player);
            return;
        }
        prune(party);
        ServerLevel level = player.level();
        float p = data.getProficiency(ID);
        for (DarkMatterBeetle beetle : List.copyOf(party.live)) {
            if (beetle.level() != level) {
                // A beetle in another dimension is stored; with retry set to 0, the respawn check
                // later in this same tick tries to bring it beside the owner.
                store(party, beetle);
                party.retry = 0;
                continue;
            }
            distance(party, beetle);
        }
        repair(party, data, p);
        tickShots(party);
        // Stored beetles return while the owner is alive and has space beside them.
        if (!party.stored.isEmpty() && player.isAlive()) {
            // A countdown rather than a game-time check, so a respawn attempt runs every
            // RETRY_TICKS ticks per party.
            if (--party.retry <= 0) {
                party.retry = RETRY_TICKS;
                Iterator<CompoundTag> it = party.stored.iterator();
                while (it.hasNext()) {
                    // One spot is searched per stored beetle. The first failure stops the loop,
                    // and the remaining beetles stay stored until the next attempt.
                    Vec3 at = findSpace(player);
                    if (at == null) break;
                    CompoundTag state = it.next();
                    it.remove();
                    spawn(party, at, state, p);
                }
            }
        }
        // Runs on game times divisible by 20.
        if (level.getGameTime() % 20L == 0L) {
            // Every second: max health follows proficiency, stale memories go, records persist.
            for (DarkMatterBeetle beetle : party.live) beetle.applyMaxHealth(p);
            forget(party.attacked, level.getGameTime());
            forget(party.attackers, level.getGameTime());
            record(party, data);
        }
    }

    /** Target memory forgets after fifteen seconds, and a dead memory is immediately worthless. */
    private static void forget(Map<LivingEntity, Long> memory, long now) {
        // An entry exactly MEMORY_TICKS old survives, matching fresh, which treats it as still
        // valid.
        memory.entrySet().removeIf(e -> now - e.getValue() > MEMORY_TICKS
                || !e.getKey().isAlive());
    }

    /**
     * A beetle left beyond TELEPORT_DISTANCE for TELEPORT_AFTER ticks is teleported beside
     * its owner, or stored if there is no space.
     */
    private static void distance(Party party, DarkMatterBeetle beetle) {
        // Any tick within range resets the count, so only consecutive ticks beyond
        // TELEPORT_DISTANCE count toward a teleport.
        if (beetle.distanceTo(party.player) <= TELEPORT_DISTANCE) {
            beetle.farTicks = 0;
            return;
        }
        // Pre-increment: the teleport fires on the 40th consecutive far tick.
        if (++beetle.farTicks < TELEPORT_AFTER) return;
        beetle.farTicks = 0;
        Vec3 at = findSpace(party.player);
        if (at == null) {
            store(party, beetle);
        } else {
            beetle.getNavigation().stop();
            // Navigation is stopped first so the beetle does not resume a path laid out before the
            // jump.
            beetle.teleportTo(at.x, at.y, at.z);
        }
    }

    @Nullable
    public static Vec3 seat(Party party, DarkMatterBeetle beetle, boolean airborne) {
        ServerPlayer owner = party.player;
        // Hysteresis: the seats re-anchor only after the body turns more than 75 degrees, so small
        // turns do not shuffle the beetles.
        if (Float.isNaN(party.seatYaw)
                || Mth.degreesDifferenceAbs(party.seatYaw, owner.yBodyRot) > SEAT_YAW_SLACK) {
            party.seatYaw = owner.yBodyRot;
        }
        // A beetle not in the party falls back to index 0. Index 0 sits straight behind the owner,
        // 1 at +55 degrees, and 2 or higher at -55 degrees.
        int index = Math.max(0, party.indexOf(beetle));
        double angle = Math.toRadians(party.seatYaw + 180.0F
                + new int[]{0, 1, -1}[Math.min(index, 2)] * SEAT_SPREAD);
        ServerLevel level = owner.level();
        EntityType<DarkMatterBeetle> type = AcademyContent.DARK_MATTER_BEETLE.get();
        // A closer ring at 4.5 blocks is tried when the 6-block seat is blocked.
        for (double radius : new double[]{SEAT_RADIUS, SEAT_RADIUS * 0.75D}) {
            double x = owner.getX() - Math.sin(angle) * radius;
            double z = owner.getZ() + Math.cos(angle) * radius;
            for (double dy : airborne
                    ? new double[]{2.5D, 1.0D, 0.0D, 4.0D}
                    : new double[]{0.0D, 1.0D, -1.0D, 2.0D, -2.0D}) {
                // Ground seats start from the floored foot block, with a 0.01 lift so a height
                // just under a whole number floors correctly. They also need support within one
                // block below.
                double y = airborne ? owner.getY() + dy : Math.floor(owner.getY() + 0.01D) + dy;
                AABB box = type.getSpawnAABB(x, y, z);
                if (!level.noCollision(box) || level.containsAnyLiquid(box)
                        || (!airborne && level.noCollision(new AABB(
                        box.minX, box.minY - 1.0D, box.minZ,
                        box.maxX, box.minY, box.maxZ)))) continue;
                return new Vec3(x, y, z);
            }
        }
        return null;
    }

    /**
     * Does no collision check and follows the current body yaw rather than the anchored seatYaw.
     */
    public static Vec3 roughSeat(Party party, DarkMatterBeetle beetle) {
        ServerPlayer owner = party.player;
        double angle = Math.toRadians(owner.yBodyRot + 180.0F
                + new int[]{0, 1, -1}[Math.min(Math.max(0, party.indexOf(beetle)), 2)] * SEAT_SPREAD);
        return owner.position().add(-Math.sin(angle) * SEAT_RADIUS, 0.0D,
                Math.cos(angle) * SEAT_RADIUS);
    }

    /** Auto-repair: +1..3 health/s, each health point costs 2 CP. */
    private static void repair(Party party, PlayerAbilityData data, float p) {
        if (data.getBeetleRepair() != DarkMatterBeetles.Repair.AUTO || !data.canUseAbility()) return;
        boolean creative = party.player.getAbilities().instabuild;
        // Per tick: at p = 0, 1 / 20 = 0.05 health, which costs 0.1 CP.
        float each = repairPerSecond(p) / 20.0F;
        for (DarkMatterBeetle beetle : party.live) {
            if (beetle.isDeadOrDying()) continue;
            float healed = Math.min(each, beetle.getMaxHealth() - beetle.getHealth());
            if (healed <= 0.0F) continue;
            float cost = healed * REPAIR_CP_PER_HP;
            if (!creative) {
                // A beetle the owner cannot afford is skipped, and later beetles may still be
                // repaired.
                if (data.getCp() < PlayerAbilityData.skillCp(ID, cost)) continue;
                // Once safety refuses, the later checks use safetyWouldPermit until a payment goes
                // through. A refusal ends repair for every beetle this tick.
                if (party.repairHeld
                        ? !data.safetyWouldPermit(ID, cost)
                        : !data.safetyPermits(ID, cost, false)) {
                    party.repairHeld = true;
                    return;
                }
                party.repairHeld = false;
                data.payWithoutWait(ID, cost);
            }
            beetle.setHealth(beetle.getHealth() + healed);
        }
    }

    /**
     * Deals beetle damage on the owner's behalf; returns whether it landed.
     */
    public static boolean strike(Party party, @Nullable DarkMatterBeetle beetle,
                                 LivingEntity target, float damage) {
        return strike(party, beetle, target, damage, false);
    }

    /** {@code directContact} marks a melee or dash hit. */
    public static boolean strike(Party party, @Nullable DarkMatterBeetle beetle,
                                 LivingEntity target, float damage, boolean directContact) {
        ServerPlayer owner = party.player;
        // This flag lets attack ignore the hit as the owner's own; finally clears it even if the
        // attack throws.
        striking = true;
        boolean hurt;
        try {
            hurt = SkillCombat.attackVia(owner,
                    beetle == null || !beetle.isAlive() ? owner : beetle,
                    target, ID, damage, directContact);
        } finally {
            striking = false;
        }
        if (hurt) gain(party);
        return hurt;
    }

    /** A landed strike grows proficiency, capped per second. */
    private static void gain(Party party) {
        PlayerAbilityData data = data(party.player);
        if (data == null || !usable(data)) return;
        long now = party.player.level().getGameTime();
        if (now - party.gainWindow >= 20L) {
            party.gainWindow = now;
            party.gained = 0.0F;
        }
        // GAIN is half the cap, so two strikes per 20-tick window count. The epsilon keeps float
        // rounding from refusing the second one.
        if (party.gained + GAIN > GAIN_PER_SECOND + 0.000001F) return;
        party.gained += GAIN;
        data.addProficiency(ID, GAIN);
    }

    /** Fires one beam toward {@code toward}, at most {@link #shotRange} from {@code from}. */
    public static void fire(Party party, DarkMatterBeetle beetle, Vec3 from, Vec3 toward, float p) {
        Vec3 to = toward.subtract(from);
        // A target at the muzzle gives no direction, so no shot is fired.
        if (to.lengthSqr() < 1.0E-6) return;
        Shot shot = new Shot(++nextShot, beetle, from, to.normalize(), shotRange(p), shotDamage(p));
        party.shots.add(shot);
        send(beetle, new DarkBeetleShot(beetle.getId(), shot.id, 0,
                from, shot.direction, (float) shot.left, (float) SHOT_SPEED));
    }

    /** Tracking-range delivery: every viewer of the beetle is also a viewer of its shots. */
    private static void send(DarkMatterBeetle beetle, DarkBeetleShot message) {
        PacketDistributor.sendToPlayersTrackingEntity(beetle, message);
    }

    private static void tickShots(Party party) {
        Iterator<Shot> it = party.shots.iterator();
        while (it.hasNext()) {
            Shot shot = it.next();
            // A shot from another level is dropped without a stop message.
            if (shot.level != party.player.level()) {
                it.remove();
                continue;
            }
            Vec3 stopped = advance(party, shot);
            if (stopped != null) {
                it.remove();
                send(shot.beetle, new DarkBeetleShot(shot.beetle.getId(), shot.id,
                        1, stopped, shot.direction, 0.0F, 0.0F));
            }
        }
    }

    /** Moves one shot this tick; the endpoint where it stopped, or null while airborne. */
    @Nullable
    private static Vec3 advance(Party party, Shot shot) {
        ServerLevel level = party.player.level();
        // A shot with range 16 moves 3 blocks per tick for 5 ticks, then 1 block on the 6th.
        double length = Math.min(SHOT_SPEED, shot.left);
        Vec3 end = shot.at.add(shot.direction.scale(length));
        BlockHitResult block = level.clip(new ClipContext(shot.at, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, party.player));
        Vec3 reach = block.getType() == HitResult.Type.MISS ? end : block.getLocation();
        LivingEntity hit = null;
        double nearest = Double.MAX_VALUE;
        Vec3 point = reach;
        // The owner is excluded. Entity boxes are grown by 0.3, and the entity whose box the ray
        // meets first wins.
        for (Entity candidate : level.getEntities(party.player,
                new AABB(shot.at, reach).inflate(1.0),
                e -> e instanceof LivingEntity l && isEnemy(party, shot.beetle, l))) {
            Optional<Vec3> at = candidate.getBoundingBox().inflate(0.3).clip(shot.at, reach);
            if (at.isPresent() && shot.at.distanceToSqr(at.get()) < nearest) {
                nearest = shot.at.distanceToSqr(at.get());
                hit = (LivingEntity) candidate;
                point = at.get();
            }
        }
        if (hit != null) {
            // The shot ends on contact whether or not damage landed.
            strike(party, shot.beetle, hit, shot.damage);
            return point;
        }
        if (block.getType() != HitResult.Type.MISS) return reach;
        shot.at = end;
        shot.left -= length;
        // The epsilon absorbs floating-point leftovers from subtracting partial steps.
        return shot.left <= 1.0E-6 ? end : null;
    }

    public static boolean validTarget(Party party, LivingEntity target) {
        // The owner, the owner's own beetles and inert beetles are never targets.
        if (target == party.player
                || target instanceof DarkMatterBeetle b && (b.isOwnedBy(party.player) || b.inert())) {
            return false;
        }
        return target.level() == party.player.level()
                && ProjectileHitSeam.hittable(target)
                && SkillCombat.mayAttack(party.player, target, ID);
    }

    public static boolean isEnemy(Party party, @Nullable DarkMatterBeetle beetle, LivingEntity entity) {
        if (!validTarget(party, entity)) return false;
        // Beyond wanted kinds, anything remembered (rank below 3) or already chased by this beetle
        // counts as an enemy.
        return wanted(party, entity)
                || rank(party, beetle, entity, party.player.level().getGameTime()) < 3
                || beetle != null && beetle.currentTarget() == entity;
    }

    /**
     * Returns the beetle's shared ElectronMissile selector discriminator, not an independent
     * beetle-only relation. Policy still decides separately whether the discriminator may be attacked.
     */
    @Nullable
    public static ElectronMissileTargetKind classify(Party party, LivingEntity entity) {
        ElectronMissileTargetKind kind = ElectronMissileTargeting.classify(party.player, entity);
        if (kind != ElectronMissileTargetKind.NEUTRAL && kind != ElectronMissileTargetKind.FRIENDLY) {
            return kind;
        }
        // Allies stay friendly; mobs targeting the owner's beetles and angry neutrals count as hostile.
        if (kind == ElectronMissileTargetKind.FRIENDLY
                && ElectronMissileTargeting.ally(party.player, entity)) {
            return kind;
        }
        // Checked only after an ally test, so an ally targeting a beetle stays friendly.
        if (entity instanceof Mob mob && mob.getTarget() instanceof DarkMatterBeetle b
                && b.isOwnedBy(party.player)) {
            return ElectronMissileTargetKind.HOSTILE;
        }
        if (entity instanceof NeutralMob neutral && neutral.isAngry()) {
            return ElectronMissileTargetKind.HOSTILE;
        }
        return kind;
    }

    public static boolean wanted(Party party, LivingEntity entity) {
        PlayerAbilityData data = data(party.player);
        ElectronMissileTargetKind kind = classify(party, entity);
        return data != null && kind != null && data.beetleTargets(kind);
    }

    /**
     * Whether a nearby entity may be taken as target: alive, wanted, valid, within range
     * of the owner and seen by the owner or the beetle.
     */
    private static boolean nearbyUsable(Party party, DarkMatterBeetle beetle,
                                        LivingEntity entity, double range) {
        return party.nearbyEnemies && entity.isAlive() && wanted(party, entity)
                && validTarget(party, entity) && party.player.distanceTo(entity) <= range
                && (party.player.hasLineOfSight(entity) || beetle.hasLineOfSight(entity));
    }

    private static List<LivingEntity> nearby(Party party, long now) {
        // The scan is cached for 10 ticks. Its box always uses NEARBY_RANGE, and the follow-based
        // range is applied later in nearbyUsable.
        if (now - party.nearbyAt >= 10L) {
            party.nearbyAt = now;
            party.nearby = party.nearbyEnemies
                    ? party.player.level().getEntitiesOfClass(LivingEntity.class,
                    party.player.getBoundingBox().inflate(NEARBY_RANGE),
                    e -> wanted(party, e))
                    : List.of();
        }
        return party.nearby;
    }

    /** Priority: attacked by the owner, attacking the owner, attacking this beetle, other. */
    public static int rank(Party party, @Nullable DarkMatterBeetle beetle,
                           LivingEntity entity, long now) {
        if (fresh(party.attacked, entity, now)) return 0;
        if (fresh(party.attackers, entity, now)) return 1;
        if (beetle != null && fresh(beetle.attackers(), entity, now)) return 2;
        return 3;
    }

    private static boolean fresh(Map<LivingEntity, Long> memory,
                                 LivingEntity entity, long now) {
        Long at = memory.get(entity);
        // Expiry is checked here too, because forget runs only once a second.
        return at != null && now - at <= MEMORY_TICKS;
    }

    /**
     * Chooses by rank, newest memory, then the nearby scan. If too many earlier beetles
     * already chase the choice, another target is sought first.
     */
    @Nullable
    public static LivingEntity chooseTarget(Party party, DarkMatterBeetle beetle,
                                            @Nullable LivingEntity current) {
        LivingEntity chosen = chooseTarget(party, beetle, current, null);
        // Only beetles earlier in the list count, so the first two beetles always keep their
        // choice.
        if (chosen != null && crowdedBefore(party, beetle, chosen)) {
            LivingEntity other = chooseTarget(party, beetle,
                    current == chosen ? null : current, chosen);
            // With no alternative, the crowded choice is kept.
            if (other != null) return other;
        }
        return chosen;
    }

    private static boolean crowdedBefore(Party party, DarkMatterBeetle beetle,
                                         LivingEntity target) {
        int index = party.indexOf(beetle);
        int count = 0;
        // A beetle outside the party never counts as crowded.
        if (index < 0) return false;
        for (int i = 0; i < index && i < party.live.size(); i++) {
            if (party.live.get(i).currentTarget() == target && ++count >= SAME_TARGET_LIMIT)
                return true;
        }
        return false;
    }

    @Nullable
    private static LivingEntity chooseTarget(Party party, DarkMatterBeetle beetle,
                                             @Nullable LivingEntity current,
                                             @Nullable LivingEntity exclude) {
        long now = beetle.level().getGameTime();
        if (current == exclude) current = null;
        int follow = followDistance(party.player);
        boolean keep = current != null && current.isAlive() && validTarget(party, current);
        int rankNow = keep ? rank(party, beetle, current, now) : 3;
        LivingEntity best = null;
        int bestRank = rankNow;
        // Only memories ranked above the current target may replace it; the newest wins.
        long bestAt = Long.MIN_VALUE;
        // Only ranks better than the current target's are searched; a current target at rank 0
        // skips this loop.
        for (int r = 0; r < Math.min(rankNow, 3); r++) {
            Map<LivingEntity, Long> memory = switch (r) {
                case 0 -> party.attacked;
                case 1 -> party.attackers;
                default -> beetle.attackers();
            };
            for (Map.Entry<LivingEntity, Long> entry : memory.entrySet()) {
                // Within one rank, >= lets later entries with equal time win, and maps keep the
                // newest sighting last.
                if (now - entry.getValue() <= MEMORY_TICKS
                        && entry.getKey() != exclude
                        && entry.getKey().isAlive()
                        && validTarget(party, entry.getKey())
                        && (r < bestRank
                        || r == bestRank && entry.getValue() >= bestAt)) {
                    best = entry.getKey();
                    bestRank = r;
                    bestAt = entry.getValue();
                }
            }
            // The first rank with any candidate decides; lower-priority memories are not examined.
            if (best != null) return best;
        }
        // A target held through memory is kept until that memory expires.
        if (keep && rankNow < 3) return current;
        // A nearby target is kept while it stays usable within the keep range.
        if (current != null && nearbyUsable(party, beetle, current, nearbyKeep(follow))) {
            return current;
        }
        // Otherwise the closest usable wanted enemy near the owner.
        LivingEntity closest = null;
        double nearest = Double.MAX_VALUE;
        double range = nearbyRange(follow);
        for (LivingEntity candidate : nearby(party, now)) {
            // The closest candidate is measured from the beetle, while the range is measured from
            // the owner.
            double d = beetle.distanceToSqr(candidate);
            if (d < nearest && candidate != exclude
                    && nearbyUsable(party, beetle, candidate, range)) {
                nearest = d;
                closest = candidate;
            }
        }
        return closest;
    }

    /** The nearest enemy inside the box. */
    @Nullable
    public static LivingEntity firstEnemy(Party party, DarkMatterBeetle beetle, AABB box) {
        LivingEntity best = null;
        double nearest = Double.MAX_VALUE;
        for (Entity candidate : beetle.level().getEntities(beetle, box,
                e -> e instanceof LivingEntity l && isEnemy(party, beetle, l))) {
            double d = beetle.distanceToSqr(candidate);
            if (d < nearest) {
                nearest = d;
                best = (LivingEntity) candidate;
            }
        }
        return best;
    }

    /** Whether the owner allows contact block breaking and the world permits beetle griefing. */
    public static boolean contactBreakAllowed(Party party, DarkMatterBeetle beetle) {
        PlayerAbilityData data = data(party.player);
        return data != null && data.isBeetleContactBreak()
                && EventHooks.canEntityGrief((ServerLevel) beetle.level(), beetle);
    }

    /**
     * Whether a beetle may break this block: breakable, inside the border, allowed by the
     * block, the entity hooks, the config and a BreakBlockEvent posted for the owner.
     */
    public static boolean mayBreak(Party party, DarkMatterBeetle beetle,
                                   BlockPos pos, BlockState state) {
        Level level = beetle.level();
        // Negative destroy speed marks unbreakable blocks.
        return !state.isAir() && state.getDestroySpeed(level, pos) >= 0.0F
                // Blocks with block entities are never broken.
                && !state.hasBlockEntity()
                && level.getWorldBorder().isWithinBounds(pos)
                && state.canEntityDestroy(level, pos, beetle)
                && EventHooks.onEntityDestroyBlock(beetle, pos, state)
                && AcademyConfig.canDestroy(party.player, pos, ID)
                && !NeoForge.EVENT_BUS.post(
                        new BreakBlockEvent(level, pos, state, party.player)).isCanceled();
    }

    /**
     * The budget of BREAKS_PER_TICK is shared by all beetles of the party and resets on each new
     * game time.
     */
    public static boolean takeBreak(Party party) {
        long now = party.player.level().getGameTime();
        if (party.breakTick != now) {
            party.breakTick = now;
            party.broken = 0;
        }
        if (party.broken >= BREAKS_PER_TICK) return false;
        party.broken++;
        return true;
    }

    @SubscribeEvent
    public static void serverTick(ServerTickEvent.Post e) {
        // Presses tick before parties, so a recall by a held press lands before the beetles act
        // this tick.
        tickPresses();
        // Iterates over a copy because tick may call recallAll, which removes the party from the
        // map.
        for (Party party : List.copyOf(PARTIES.values())) tick(party);
    }

    /** Test-only: one party tick. */
    public static void tickForTest(ServerPlayer player) {
        Party party = PARTIES.get(player.getUUID());
        if (party != null) tick(party);
    }

    @Nullable
    public static Party partyForTest(ServerPlayer player) {
        return PARTIES.get(player.getUUID());
    }

    /**
     * Attack memory: a beetle remembers its own attackers; an owner remembers whom they
     * attacked and who attacked them.
     */
    @SubscribeEvent(receiveCanceled = true)
    public static void attack(AcademyLivingAttackEvent e) {
        // Canceled attacks are received as well, so memories are noted even when the hit is
        // canceled.
        LivingEntity victim = e.getEntity();
        if (!(e.getSource().getEntity() instanceof LivingEntity attacker)
                || victim.level().isClientSide()) {
            return;
        }
        long now = victim.level().getGameTime();
        if (victim instanceof DarkMatterBeetle beetle) {
            // A beetle victim only updates its own memory; the owner maps are left alone.
            if (!beetle.isFriendly(attacker)) beetle.noteAttacker(attacker);
            return;
        }
        // The owner's own attacks are noted; the beetles' strikes are not.
        if (attacker instanceof ServerPlayer player
                && (!striking && victim != player)) {
            Party party = PARTIES.get(player.getUUID());
            if (party != null) note(party.attacked, victim, now);
        }
        if (victim instanceof ServerPlayer player && attacker != player) {
            Party party = PARTIES.get(player.getUUID());
            if (party != null) note(party.attackers, attacker, now);
        }
    }

    /** LRU bookkeeping: re-seeing a target moves it to the recent end. */
    private static void note(Map<LivingEntity, Long> memory,
                             LivingEntity entity, long now) {
        // Removing first moves the entry to the recent end, since re-putting an existing key keeps
        // its old position.
        memory.remove(entity);
        memory.put(entity, now);
        // At most one entry is added per call, so dropping one keeps the map at MEMORY_LIMIT.
        if (memory.size() > MEMORY_LIMIT) {
            Iterator<LivingEntity> first = memory.keySet().iterator();
            first.next();
            first.remove(); // the oldest sighting leaves
        }
    }

    /** Projectiles of a beetle's friends pass through it. */
    public static boolean passesThrough(Projectile projectile, Entity target) {
        return target instanceof DarkMatterBeetle beetle
                && beetle.isFriendly(projectile.getOwner());
    }

    @SubscribeEvent
    public static void projectile(ProjectileImpactEvent e) {
        if (e.getRayTraceResult() instanceof EntityHitResult hit
                && passesThrough(e.getProjectile(), hit.getEntity())) {
            // Canceling the impact lets the projectile continue through the beetle.
            e.setCanceled(true);
        }
    }

    /** Owner death recalls the whole party. */
    public static void death(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer player) recallAll(player);
    }

    /** A category change that makes the skill unusable recalls the party. */
    @SubscribeEvent
    public static void category(AbilityEvent.CategoryChange e) {
        if (e.player() instanceof ServerPlayer player) {
            PlayerAbilityData data = data(player);
            if (data != null && !usable(data)) recallAll(player);
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) restore(p);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            stopPress(p);
            stash(p);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e) {
        Party party = PARTIES.get(e.getEntity().getUUID());
        // The party follows the new player object after respawn or a dimension return.
        if (party != null && e.getEntity() instanceof ServerPlayer player) party.player = player;
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        // Parties are dropped without recording; beetle data stays as last persisted.
        PARTIES.clear();
        PRESSES.clear();
    }
}
