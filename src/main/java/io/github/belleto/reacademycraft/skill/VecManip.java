/*
 * Holds the shared machinery behind the vector-manipulation skills. Each skill builds a Sessions
 * store, which registers itself in STORES. The player tick handler runs every store, ending
 * sessions that fail continues or outlive maxAge and otherwise calling the skill's tick callback.
 * Skills start casts with refusal, hold or toggleDefense, pay with pay, and end them through
 * Sessions.stop, which releases the defense upkeep before the end callback. Logout, dimension
 * change and respawn end every store's session for the player, while server stop drops them
 * silently.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.ability.RegistryViews;
import io.github.belleto.reacademycraft.ability.SafetyService;
import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.SkillModeState;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * What the vector-manipulation skills share: the category, the start checks, one session store per
 * skill (all ticked and ended by the handlers here), targeting, pushes, blasts, the toggle defenses'
 * start and the share of a hit those defenses can take.
 */
@EventBusSubscriber(modid = "academy")
public final class VecManip {
    public static final Identifier CATEGORY = AbilityCategory.VECMANIP.id();

    /** A held key that sent no renew for longer than this has been let go. */
    public static final int HEARTBEAT_TICKS = 10;

    /** Copy-on-write: a tick may load another skill class, which adds its store. */
    private static final List<Sessions<?>> STORES = new CopyOnWriteArrayList<>();

    /** Projectiles a vector defense has already turned; each is turned once. */
    private static final Set<Entity> TURNED = Collections.newSetFromMap(new WeakHashMap<>());

    private VecManip() {
    }

    static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("academy", path);
    }

    @Nullable
    static PlayerAbilityData data(ServerPlayer player) {
        // An absent capability yields null rather than an exception; usable and continues treat
        // null as refusal.
        return AbilityCapabilities.of(player).orElse(null);
    }

    /** One running cast. Preset and slot are fixed at the start (slot -1 = passive). */
    static class Session {
        final Level level;
        /**
         * The preset active at the start; it is passed with the slot to
         * PassiveSkills.sessionMatches on every tick.
         */
        final int preset;
        int slot;
        /** Held casts live on the client's heartbeat and end when a container opens. */
        final boolean held;
        /**
         * Game time of the last renew. continues ends a held session once more than
         * HEARTBEAT_TICKS pass without one.
         */
        long heartbeat;
        /**
         * Ticks survived, counted from 0 by Sessions.tick; skills read it as hold time.
         */
        int age;
        /** Set once the cast has left the player's hands: from then on only the level binds it. */
        boolean free;
        /**
         * The defense upkeep, or null for none. continues requires it still be held, and stop ends
         * it.
         */
        @Nullable
        PlayerAbilityData.Upkeep upkeep;

        Session(ServerPlayer player, PlayerAbilityData data, int slot, boolean held) {
            this.level = player.level();
            this.preset = data.getCurrentPreset();
            this.slot = slot;
            this.held = held;
            // The first renew has HEARTBEAT_TICKS from the press to arrive.
            this.heartbeat = level.getGameTime();
        }
    }

    /**
     * A skill's sessions, at most one per player. A session still in hand ends once older than
     * {@code maxAge} ticks (0 = never); {@code tick} runs once per server tick while one is live.
     */
    static final class Sessions<S extends Session> {
        private final Identifier skill;
        private final int maxAge;
        private final Map<UUID, S> map = new HashMap<>();
        @Nullable
        private final BiConsumer<ServerPlayer, S> tick;
        /** Side effects of an ended session (client notices); the upkeep is already ended. */
        @Nullable
        private final BiConsumer<ServerPlayer, S> end;

        Sessions(Identifier skill, int maxAge, @Nullable BiConsumer<ServerPlayer, S> tick,
                 @Nullable BiConsumer<ServerPlayer, S> end) {
            this.skill = skill;
            this.maxAge = maxAge;
            this.tick = tick;
            this.end = end;
            // Registering here puts the store in the per-tick loop and the lifecycle handlers from
            // construction on.
            STORES.add(this);
        }

        @Nullable
        S get(ServerPlayer player) {
            return map.get(player.getUUID());
        }

        /**
         * Overwrites without calling stop, so callers check get first, as hold does.
         */
        void put(ServerPlayer player, S session) {
            map.put(player.getUUID(), session);
        }

        /** Ends the player's session. It is removed before any side effect, so a second call finds nothing. */
        @Nullable
        S stop(ServerPlayer player) {
            S session = map.remove(player.getUUID());
            if (session != null) {
                PlayerAbilityData data = data(player);
                if (data != null) {
                    data.endUpkeep(session.upkeep);
                }
                if (end != null) {
                    end.accept(player, session);
                }
            }
            return session;
        }

        /** Ends the session only if it was started from this slot and is still in the player's hands. */
        @Nullable
        S take(ServerPlayer player, int slot) {
            S session = get(player);
            // A free session, or one from another slot, is left running and null comes back.
            return session != null && session.slot == slot && !session.free ? stop(player) : null;
        }

        void renew(ServerPlayer player, int slot) {
            S session = get(player);
            // Renews from other slots are ignored, so only the key that started the cast keeps it
            // alive.
            if (session != null && session.slot == slot) {
                session.heartbeat = player.level().getGameTime();
            }
        }

        private void tick(ServerPlayer player) {
            S session = get(player);
            if (session == null) {
                return;
            }
            // A free session ends only on a level change. One still in hand must pass every check
            // in continues on each tick.
            if (session.free ? session.level != player.level() : !continues(player, data(player), skill, session)) {
                stop(player);
                return;
            }
            // Held past maxAge, a gathered cast disperses.
            if (++session.age > maxAge && maxAge > 0 && !session.free) {
                // Reached on the tick the age passes maxAge: with maxAge 20, the tick that makes
                // it 21. The skill's tick callback does not run on that tick, and a free session
                // is never ended here.
                stop(player);
            } else if (tick != null) {
                tick.accept(player, session);
            }
        }
    }

    /** Alive, not spectating, and the data still lets the player use this learned vecmanip skill. */
    static boolean usable(ServerPlayer player, @Nullable PlayerAbilityData data, Identifier skill) {
        // Every condition is required, and null data refuses instead of throwing. The player's
        // ability must be exactly CATEGORY.
        return player.isAlive() && !player.isSpectator() && data != null && !data.isReadOnly()
                && data.canUseAbility(skill) && CATEGORY.equals(data.getAbility()) && data.hasLearned(skill);
    }

    /** Whether a session may go on: usable, same level, still bound, upkeep paid, and a held key still held. */
    private static boolean continues(ServerPlayer player, @Nullable PlayerAbilityData data, Identifier skill,
                                     Session session) {
        // Example for a held cast renewed at game time 100: it continues through time 110 and ends
        // at 111. It also ends at once if any menu other than the inventory is open.
        return usable(player, data, skill) && session.level == player.level()
                && PassiveSkills.sessionMatches(data, skill, session.preset, session.slot)
                && (session.upkeep == null || data.upkeepHeld(session.upkeep))
                && (!session.held || player.level().getGameTime() - session.heartbeat <= HEARTBEAT_TICKS
                        && player.containerMenu == player.inventoryMenu);
    }

    /**
     * The start checks in the order every skill reports them; {@code cp} is the cost the cast will
     * need (0 for none). Returns "" when the cast may start.
     */
    static String refusal(ServerPlayer player, PlayerAbilityData data, Identifier skill, int slot, float cp) {
        // An open container blocks a start from any key slot but not from the passive slot. All
        // these cases share one refusal key.
        if (!PassiveSkills.slotMatches(data, skill, slot) || !player.isAlive() || player.isSpectator()
                || data.isReadOnly() || !CATEGORY.equals(data.getAbility()) || !data.hasLearned(skill)
                || slot != PassiveSkills.SLOT && player.containerMenu != player.inventoryMenu) {
            return "academy.cast.unlearned";
        }
        if (!data.isActive()) {
            return "academy.cast.inactive";
        }
        if (data.lockBlocks(skill)) {
            return "academy.cast.overload";
        }
        if (data.isInterfering()) {
            return "academy.cast.interfered";
        }
        if (data.getCooldown(skill) > 0) {
            return "academy.cast.cooldown";
        }
        // CP is compared with PlayerAbilityData.skillCp of the cost, and the safety check applies
        // to creative players too.
        boolean creative = player.getAbilities().instabuild;
        // Only checked here; the cast pays when it goes off.
        if (cp > 0F && (!creative && data.getCp() < PlayerAbilityData.skillCp(skill, cp)
                || !data.safetyPermits(skill, cp, creative))) {
            return "academy.cast.cp";
        }
        return "";
    }

    /** Starts a held cast from the slot, checked against the cost it will need; a press while one is held starts nothing. */
    static String hold(Sessions<Session> store, ServerPlayer player, PlayerAbilityData data, int slot, float cp) {
        // Returning "" here lets a repeated press pass as success without resetting age or
        // heartbeat.
        if (store.get(player) != null) {
            return "";
        }
        String refusal = refusal(player, data, store.skill, slot, cp);
        if (refusal.isEmpty()) {
            store.put(player, new Session(player, data, slot, true));
        }
        return refusal;
    }

    /** Pays a cast and starts its cooldown; nothing is paid when it returns false. */
    static boolean pay(ServerPlayer player, PlayerAbilityData data, Identifier skill, float cp, float overload,
                       int cooldown) {
        // Cooldown and sync follow only a successful consume; the creative flag is passed through
        // to it.
        if (!data.consume(skill, cp, overload, player.getAbilities().instabuild)) {
            return false;
        }
        data.setCooldown(skill, cooldown);
        AbilitySyncEvents.sync(player, true);
        return true;
    }

    /** Switches a toggle defense on (or off when running), holding its defense upkeep. */
    static String toggleDefense(Sessions<Session> store, Identifier skill, Identifier sound, ServerPlayer player,
                                PlayerAbilityData data, int slot) {
        // A running defense is switched off whatever slot was pressed.
        if (store.stop(player) != null) {
            return "";
        }
        // A cost of 0 skips the CP check at start; the defense pays per use and through its upkeep
        // instead.
        String refusal = refusal(player, data, skill, slot, 0F);
        if (!refusal.isEmpty()) {
            return refusal;
        }
        Session session = new Session(player, data, slot, false);
        session.upkeep = DefenseCost.startUpkeep(data, skill, () -> player.getAbilities().instabuild);
        // Without an upkeep the session is dropped unstored, and the start reads as an overload
        // refusal.
        if (session.upkeep == null) {
            return "academy.cast.overload";
        }
        store.put(player, session);
        SkillModeState.send(player, skill, true);
        EmCasts.play(player, sound, 0.5F, 1F);
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    // ---- targeting ----

    /** A living entity the player may hit with the skill, and that a projectile could hit. */
    static boolean attackable(ServerPlayer player, Entity e, Identifier skill) {
        return e instanceof LivingEntity && e.isAlive() && !e.isSpectator() && ProjectileHitSeam.hittable(e)
                && SkillCombat.mayAttack(player, e, skill);
    }

    /** The first attackable target on the look line within range, blocks in the way counting. */
    @Nullable
    static Entity aimed(ServerPlayer player, Identifier skill, double range) {
        // The line runs from the eye to MdCasts.aim's point at the given range.
        return MdCasts.first(player, skill, player.getEyePosition(), MdCasts.aim(player, range));
    }

    /** Adds a velocity, lessened by knockback resistance, and has it sent to the clients. */
    static void push(Entity e, Vec3 velocity) {
        // Resistance is clamped to 0..1. At 0.4 the entity gets 60 % of the velocity; at 1 it gets
        // none.
        double resist = e instanceof LivingEntity living
                ? Math.max(0.0, Math.min(1.0, living.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE))) : 0.0;
        e.setDeltaMovement(e.getDeltaMovement().add(velocity.scale(1.0 - resist)));
        // Setting hurtMarked makes the server send the new motion to clients.
        e.hurtMarked = true;
    }

    /**
     * Hurts and pushes every attackable living entity within radius that the centre can see: full
     * damage at the centre, half at the rim. Returns how many were hurt.
     */
    static int blast(ServerPlayer player, Identifier skill, Vec3 center, double radius, float damage, double push) {
        int hurt = 0;
        // The query box is a cube, and the distance test trims it to a sphere. An entity counts as
        // seen only when blockEnd from the centre returns its box centre exactly.
        for (Entity e : player.level().getEntities(player, new AABB(center, center).inflate(radius),
                e -> attackable(player, e, skill))) {
            Vec3 at = e.getBoundingBox().getCenter();
            double distance = at.distanceTo(center);
            // Only what the centre can see is struck.
            if (distance > radius || !MdCasts.blockEnd(player, center, at).equals(at)) {
                continue;
            }
            // Example with radius 4: an entity 2 blocks out gets 0.75 of the damage and of the
            // push.
            float falloff = (float) (1.0 - 0.5 * distance / radius);
            if (SkillCombat.attack(player, e, skill, damage * falloff)) {
                hurt++;
            }
            // An entity centred on the blast has no direction away from it, so it is pushed along
            // the player's look instead of dividing by a near-zero distance.
            Vec3 away = distance < 1.0e-3 ? player.getLookAngle() : at.subtract(center).scale(1.0 / distance);
            // The push applies even when the attack returned false.
            push(e, away.scale(push * falloff));
        }
        return hurt;
    }

    /** Breaks the blocks within radius that mine in at most {@code hardness}, under the skill's block rules. */
    static void shatter(ServerPlayer player, Identifier skill, Vec3 center, double radius, float hardness) {
        ServerLevel level = player.level();
        BlockPos c = BlockPos.containing(center);
        // The loops scan a cube of side 2r+1, which is 343 positions for radius 2.5. The
        // squared-distance test keeps only blocks whose centre lies in the sphere.
        int r = (int) Math.ceil(radius);
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    BlockPos pos = c.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    float speed = state.getDestroySpeed(level, pos);
                    // Negative destroy speed marks unbreakable blocks.
                    if (!state.isAir() && speed >= 0F && speed <= hardness
                            && Vec3.atCenterOf(pos).distanceToSqr(center) <= radius * radius) {
                        // Breaking goes through SafetyService with the player's actor and the
                        // skill's registry id.
                        SafetyService.breakBlock(SkillCombat.actor(player), pos, RegistryViews.id(skill), true);
                    }
                }
            }
        }
    }

    // ---- the toggle defenses ----

    /**
     * Projectiles within radius flying at the player that the player did not shoot and that no
     * vector defense has turned yet.
     */
    static List<Projectile> incoming(ServerPlayer player, double radius) {
        Vec3 body = player.getBoundingBox().getCenter();
        // Squared speed above 0.01 means faster than 0.1 blocks per tick. A positive dot product
        // means the velocity points toward the body centre. The search uses the player's box grown
        // by radius, not a sphere.
        return player.level().getEntitiesOfClass(Projectile.class, player.getBoundingBox().inflate(radius),
                e -> e.isAlive() && e.getOwner() != player && !TURNED.contains(e)
                        && e.getDeltaMovement().lengthSqr() > 0.01
                        && e.getDeltaMovement().dot(body.subtract(e.position())) > 0);
    }

    /** Gives a projectile its new velocity, to be sent to the clients, and marks it turned. */
    static void turn(Projectile projectile, Vec3 velocity) {
        projectile.setDeltaMovement(velocity);
        projectile.hurtMarked = true;
        // Adding it to TURNED makes incoming skip it for every vector defense from now on.
        TURNED.add(projectile);
    }

    /**
     * The share of a hit a vector defense can take: none for damage that bypasses invulnerability or
     * carries no vector (no entity, not a fall, impact, blast or projectile); otherwise how well the
     * player has analysed its kind, capped for direct contact.
     */
    static float coverage(ServerPlayer player, DamageSource source) {
        // Example: fall damage with no entity still qualifies. Any damage that bypasses
        // invulnerability gets 0, as does damage with no entity and none of the listed kinds.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || source.getEntity() == null && source.getDirectEntity() == null
                        && !source.is(DamageTypeTags.IS_FALL) && !source.is(DamageTypes.FLY_INTO_WALL)
                        && !source.is(DamageTypeTags.IS_EXPLOSION) && !source.is(DamageTypeTags.IS_PROJECTILE)) {
            return 0F;
        }
        float known = VectorAnalysis.analysisOf(player, source);
        // For direct contact the share never exceeds VectorAnalysis.DIRECT_CONTACT_CAP, however
        // well the kind is analysed.
        return VectorAnalysis.directContact(source) ? Math.min(known, VectorAnalysis.DIRECT_CONTACT_CAP) : known;
    }

    // ---- lifecycle of every store ----

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A store added during this loop is first ticked on the next tick, since the
            // copy-on-write iterator walks a snapshot.
            for (Sessions<?> store : STORES) {
                store.tick(player);
            }
        }
    }

    private static void stopAll(PlayerEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            for (Sessions<?> store : STORES) {
                // Each store's stop releases the upkeep and sends that skill's end notice.
                store.stop(player);
            }
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        stopAll(event);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        stopAll(event);
    }

    /** The respawned player keeps the UUID, so the old body's sessions end against it and its client is told. */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        stopAll(event);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Static maps outlive a server in the same process; they are dropped without side effects.
        for (Sessions<?> store : STORES) {
            store.map.clear();
        }
        // TURNED is emptied too, so no projectile mark outlives the server that set it.
        TURNED.clear();
    }
}
