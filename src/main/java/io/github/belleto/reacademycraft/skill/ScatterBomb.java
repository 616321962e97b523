/*
 * Keeps one Scatter Bomb session per player UUID and drives it from the server player tick. start
 * pays for a first orb and stores the session, and renew refreshes its heartbeat. tick ends the
 * session unfired when the skill becomes unusable, the level, preset or slot changes, or the
 * heartbeat is older than HEARTBEAT_TICKS. Otherwise tick ages the session, gathers paid orbs on
 * the interval up to the cap, and fires them all at MAX_HOLD. stop(player, slot) fires early;
 * stop(player) drops the orbs.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.client.BeamStyle;
import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Scatter Bomb: while the key is held, orbs gather around the caster, each paid for as it forms. On
 * release every orb fires a small ray into a cone around the look, each hurting the first target
 * it meets. A forced stop drops the orbs unfired.
 */
@EventBusSubscriber(modid = "academy")
public final class ScatterBomb {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "scatter_bomb");
    public static final int HEARTBEAT_TICKS = 10;
    /** Longest hold; the orbs fire by themselves then. */
    public static final int MAX_HOLD = 200;
    /** Half-angle of the scatter cone, in degrees. */
    public static final float SPREAD = 20F;
    /** Proficiency per ray that hurt a target. */
    public static final float GAIN = 0.001F;

    /**
     * An orb keeps the session id that MdCasts.orb returned, so its ray and its removal reach the
     * same shown orb, and keeps its offset from the player's feet.
     */
    private record Orb(long session, Vec3 offset) {
    }

    private static final class Session {
        /**
         * The level, preset and slot are fixed at start and compared on every tick, so the hold
         * ends if any of them changes.
         */
        final Level level;
        final int preset;
        final int slot;
        /**
         * Game time of the last renew.
         */
        long heartbeat;
        int age;
        final List<Orb> orbs = new ArrayList<>();

        Session(ServerPlayer player, PlayerAbilityData data, int slot) {
            this.level = player.level();
            this.preset = data.getCurrentPreset();
            this.slot = slot;
            this.heartbeat = level.getGameTime();
        }
    }

    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    private ScatterBomb() {
    }

    /** Most orbs one hold gathers (5 → 10). */
    public static int maxOrbs(float p) {
        return Math.round(ArcGen.lerp(5, 10, p));
    }

    /** Ticks between orbs (8 → 4). */
    public static int interval(float p) {
        return Math.round(ArcGen.lerp(8, 4, p));
    }

    public static float orbCp(float p) {
        return ArcGen.lerp(50, 30, p);
    }

    public static float orbOverload(float p) {
        return ArcGen.lerp(6, 3, p);
    }

    /** Damage per ray (4 → 8). */
    public static float damage(float p) {
        return ArcGen.lerp(4, 8, p);
    }

    /** Ray reach (12 → 20 blocks). */
    public static double range(float p) {
        return ArcGen.lerp(12, 20, p);
    }

    /** Cooldown after the release, in ticks (40 → 20). */
    public static int cooldown(float p) {
        return Math.round(ArcGen.lerp(40, 20, p));
    }

    public static boolean active(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /** Orbs gathered by the running hold. */
    public static int orbs(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        return s == null ? 0 : s.orbs.size();
    }

    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        String refused = MdCasts.refusal(player, data, ID, MdCasts.slotHolds(data, ID, slot), false);
        if (!refused.isEmpty()) return refused;
        // A second press during a hold starts nothing.
        if (ACTIVE.containsKey(player.getUUID())) return "";
        Session session = new Session(player, data, slot);
        // The first orb is paid for at once; if it cannot be paid, the session is never stored and
        // the press is refused.
        if (!gather(player, data, session)) return "academy.cast.cp";
        ACTIVE.put(player.getUUID(), session);
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    public static void renew(ServerPlayer player, int slot) {
        Session s = ACTIVE.get(player.getUUID());
        if (s != null && s.slot == slot) s.heartbeat = player.level().getGameTime();
    }

    /** Release or cancel of the held slot: every orb fires. */
    public static void stop(ServerPlayer player, int slot) {
        Session s = ACTIVE.get(player.getUUID());
        // remove hands the same session to fire, so the session is out of the map before any ray
        // is cast.
        if (s != null && s.slot == slot) fire(player, ACTIVE.remove(player.getUUID()));
    }

    /** Ends the hold without firing; idempotent. */
    public static void stop(ServerPlayer player) {
        Session s = ACTIVE.remove(player.getUUID());
        if (s == null) return;
        // A one-tick life replaces each shown orb, so the client lets them go at once.
        for (Orb orb : s.orbs) MdCasts.orb(player, orb.session(), orb.offset(), 1);
    }

    /** Pays for and shows one more orb; false when it cannot be paid. */
    private static boolean gather(ServerPlayer player, PlayerAbilityData data, Session s) {
        float p = data.getProficiency(ID);
        if (!data.consume(ID, orbCp(p), orbOverload(p), player.getAbilities().instabuild)) return false;
        RandomSource r = player.getRandom();
        // Offsets run from -1.5 to 1.5 in x and z and from 0.6 to 2.0 in y, relative to the
        // player's feet.
        Vec3 offset = new Vec3(r.nextDouble() * 3 - 1.5, 0.6 + r.nextDouble() * 1.4, r.nextDouble() * 3 - 1.5);
        // The shown life covers the rest of the hold plus one heartbeat window: an orb formed at
        // age 40 lives 200 - 40 + 10 = 170 ticks.
        long session = MdCasts.orb(player, MdCasts.session(), offset, MAX_HOLD - s.age + HEARTBEAT_TICKS);
        s.orbs.add(new Orb(session, offset));
        return true;
    }

    private static void fire(ServerPlayer player, Session s) {
        PlayerAbilityData data = MdCasts.data(player);
        if (data == null) return;
        float p = data.getProficiency(ID);
        RandomSource r = player.getRandom();
        for (Orb orb : s.orbs) {
            // Rays start from the player's current position plus the orb's offset, so the orbs
            // move with the player.
            Vec3 from = player.position().add(orb.offset());
            // Yaw and pitch offsets spread the rays over the cone around the look.
            Vec3 dir = player.getLookAngle()
                    .xRot((r.nextFloat() * 2 - 1) * SPREAD * ((float) Math.PI / 180F))
                    .yRot((r.nextFloat() * 2 - 1) * SPREAD * ((float) Math.PI / 180F));
            // Each ray is cut short at the first block, and only the first entity before that
            // point is hit.
            Vec3 to = MdCasts.blockEnd(player, from, from.add(dir.scale(range(p))));
            Entity target = MdCasts.first(player, ID, from, to);
            if (target != null) {
                // The beam ends where the line enters the target's box grown by 0.3, or at the
                // target's position when the line misses that box.
                to = target.getBoundingBox().inflate(0.3).clip(from, to).orElse(target.position());
                if (MdCasts.hit(player, data, target, ID, damage(p))) data.addProficiency(ID, GAIN);
            }
            MdCasts.ray(player, orb.session(), BeamStyle.MELTDOWNER_RAY_SMALL, from, to);
        }
        // The cooldown is set only here, so a forced stop leaves the skill ready at once.
        data.setCooldown(ID, cooldown(p));
        MdCasts.play(player, AcademySoundIds.MD_RAY_SMALL, 1.0F);
        AbilitySyncEvents.sync(player, true);
    }

    private static void tick(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        if (s == null) return;
        PlayerAbilityData data = MdCasts.data(player);
        long now = player.level().getGameTime();
        if (!MdCasts.usable(player, data, ID) || s.level != player.level()
                || !PassiveSkills.sessionMatches(data, ID, s.preset, s.slot)
                || now - s.heartbeat > HEARTBEAT_TICKS) {
            stop(player);
            return;
        }
        if (++s.age >= MAX_HOLD) {
            // Reaching MAX_HOLD fires the orbs through the same path as a release.
            stop(player, s.slot);
            return;
        }
        float p = data.getProficiency(ID);
        // An orb that cannot be paid for is skipped; the ones gathered so far still fire.
        if (s.age % interval(p) == 0 && s.orbs.size() < maxOrbs(p)) gather(player, data, s);
        AbilitySyncEvents.sync(player, false);
    }

    public static void tickForTest(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        // Refreshing the heartbeat first stops a tick driven without renew calls from timing the
        // hold out.
        if (s != null) s.heartbeat = player.level().getGameTime();
        tick(player);
    }

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post event) {
        // The event fires on both logical sides; only server players are ticked.
        if (event.getEntity() instanceof ServerPlayer player) tick(player);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Drops every session so that none carries over into a later server started in the same
        // process.
        ACTIVE.clear();
    }
}
