/*
 * A toggled swarm ability kept in ACTIVE, one Session per player. It is driven by the server
 * player tick. start pays only a switch-on Overload and opens an upkeep. Each tick, tick checks
 * usability, level, preset, slot and upkeep, drops expired orbs, spawns and pays for a new orb
 * when due, and fires the oldest orb when due. The passive slot can take over a running swarm
 * through adoptPassive. stop ends the upkeep and lets the waiting orbs expire, and the map is
 * cleared when the server stops.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.client.BeamStyle;
import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.SkillModeState;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Electron Missile: a toggled (or passive) swarm. While on, orbs gather around the caster, each paid
 * for as it forms; the oldest one fires a small ray at the target {@link ElectronMissileTargeting}
 * chooses among those in sight and in reach, by the aim mode and target kinds of the player's
 * settings ({@code /academy missile}).
 */
@EventBusSubscriber(modid = "academy")
public final class ElectronMissile {
    /**
     * The key for refusal, costs, upkeep, proficiency and the mode state sent to the client.
     */
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "electron_missile");
    /** Proficiency per missile that hurt its target. */
    public static final float GAIN = 0.002F;
    /** Longest an orb waits for a target, in ticks (MdBallEffect's limit). */
    public static final int ORB_LIFE = 1200;

    /**
     * session is the id returned by MdCasts.orb, offset is relative to the player's position, and
     * born is the game time it was made.
     */
    private record Orb(long session, Vec3 offset, long born) {
    }

    /**
     * level is kept so a move to another level ends the swarm; preset and slot are checked each
     * tick; age paces spawning and firing.
     */
    private static final class Session {
        final Level level;
        final int preset;
        int slot;
        int age;
        PlayerAbilityData.Upkeep upkeep;
        /**
         * Kept in order of creation, so poll always takes the oldest orb.
         */
        final Deque<Orb> orbs = new ArrayDeque<>();

        Session(ServerPlayer player, PlayerAbilityData data, int slot) {
            this.level = player.level();
            this.preset = data.getCurrentPreset();
            this.slot = slot;
        }
    }

    /**
     * Entries are removed by stop and cleared when the server stops.
     */
    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    private ElectronMissile() {
    }

    /** Reach of a missile (12 → 20 blocks). */
    public static double range(float p) {
        return ArcGen.lerp(12, 20, p);
    }

    /** Damage of a missile (8 → 14). */
    public static float damage(float p) {
        return ArcGen.lerp(8, 14, p);
    }

    /** Orbs held at most (3 → 6). */
    public static int maxOrbs(float p) {
        // Rounded; a value of 4.5 allows 5 orbs.
        return Math.round(ArcGen.lerp(3, 6, p));
    }

    /** Ticks between new orbs (20 → 10) and between missiles (10 → 5). */
    public static int spawnInterval(float p) {
        return Math.round(ArcGen.lerp(20, 10, p));
    }

    /**
     * tick fires on ages that are a multiple of this; an interval of 10 fires at ages 10, 20, 30
     * and so on.
     */
    public static int fireInterval(float p) {
        return Math.round(ArcGen.lerp(10, 5, p));
    }

    public static float orbCp(float p) {
        return ArcGen.lerp(60, 40, p);
    }

    public static float orbOverload(float p) {
        return ArcGen.lerp(4, 2, p);
    }

    /** Overload of switching on (20 → 10). */
    public static float startOverload(float p) {
        return ArcGen.lerp(20, 10, p);
    }

    /**
     * True while any session exists, whichever slot it came from.
     */
    public static boolean holding(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    public static boolean passive(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        return s != null && s.slot == PassiveSkills.SLOT;
    }

    public static void adoptPassive(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        if (s != null) s.slot = PassiveSkills.SLOT;
    }

    /**
     * The slot is not checked; -1 means no swarm.
     */
    public static int ageOn(ServerPlayer player, int slot) {
        Session s = ACTIVE.get(player.getUUID());
        return s == null ? -1 : s.age;
    }

    /** Switches on, or off when already on; the passive start takes a running swarm over instead. */
    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        // A second press toggles: from the passive slot it only re-tags the session, from any
        // other slot it switches the swarm off.
        if (ACTIVE.containsKey(player.getUUID())) {
            if (slot == PassiveSkills.SLOT) adoptPassive(player);
            else stop(player);
            return "";
        }
        String refused = MdCasts.refusal(player, data, ID, PassiveSkills.slotMatches(data, ID, slot), true);
        if (!refused.isEmpty()) return refused;
        // Switching on costs Overload only, with CP at zero; CP is paid per orb in tick.
        if (!data.consumeQuiet(ID, 0F, startOverload(data.getProficiency(ID)), player.getAbilities().instabuild)) {
            return "academy.cast.cp";
        }
        Session session = new Session(player, data, slot);
        session.upkeep = data.startUpkeep(ID, () -> player.getAbilities().instabuild);
        // A null upkeep is reported as an unlearned skill, and no session is stored.
        if (session.upkeep == null) return "academy.cast.unlearned";
        session.upkeep.recoveryShare();
        ACTIVE.put(player.getUUID(), session);
        SkillModeState.send(player, ID, true);
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    /** The cancel key of the swarm's own slot switches it off. */
    public static void stop(ServerPlayer player, int slot) {
        Session s = ACTIVE.get(player.getUUID());
        if (s != null && s.slot == slot) stop(player);
    }

    /** Switches off; the waiting orbs go out unfired. Idempotent. */
    public static void stop(ServerPlayer player) {
        // Removing first makes repeat calls return at once, with no second upkeep end or mode
        // message.
        Session s = ACTIVE.remove(player.getUUID());
        if (s == null) return;
        PlayerAbilityData data = MdCasts.data(player);
        if (data != null) data.endUpkeep(s.upkeep);
        // Each waiting orb is re-sent with a life of one tick, so it fades on the client without
        // firing.
        for (Orb orb : s.orbs) MdCasts.orb(player, orb.session(), orb.offset(), 1);
        SkillModeState.send(player, ID, false);
    }

    private static void tick(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        if (s == null) return;
        PlayerAbilityData data = MdCasts.data(player);
        // Any failed check ends the swarm: unusable skill, changed level, a preset or slot that no
        // longer matches, or a lost upkeep.
        if (!MdCasts.usable(player, data, ID) || s.level != player.level()
                || !PassiveSkills.sessionMatches(data, ID, s.preset, s.slot) || !data.upkeepHeld(s.upkeep)) {
            stop(player);
            return;
        }
        s.age++;
        float p = data.getProficiency(ID);
        long now = player.level().getGameTime();
        // Orbs past their shown life are gone on the client too.
        s.orbs.removeIf(orb -> now - orb.born() >= ORB_LIFE);
        boolean creative = player.getAbilities().instabuild;
        // An orb that cannot be paid for is skipped until the next turn.
        if (s.age % spawnInterval(p) == 0 && s.orbs.size() < maxOrbs(p)
                && data.consumeQuiet(ID, orbCp(p), orbOverload(p), creative)) {
            RandomSource r = player.getRandom();
            // x and z lie between -1 and 1 and y between 1.6 and 2.0 above the player's position.
            Vec3 offset = new Vec3(r.nextDouble() * 2 - 1, 1.6 + r.nextDouble() * 0.4, r.nextDouble() * 2 - 1);
            s.orbs.add(new Orb(MdCasts.orb(player, MdCasts.session(), offset, ORB_LIFE), offset, now));
        }
        // An Overload lock stops firing but not spawning, so orbs keep gathering up to maxOrbs.
        if (s.age % fireInterval(p) == 0 && !s.orbs.isEmpty() && !data.isOverloadLocked()) fire(player, data, s, p);
        AbilitySyncEvents.sync(player, false);
    }

    /** The oldest orb fires at the chosen target, if there is one. */
    private static void fire(ServerPlayer player, PlayerAbilityData data, Session s, float p) {
        double range = range(p);
        // The box search is widened by range, then trimmed to a true sphere; at a range of 12 the
        // squared limit is 144.
        Entity target = ElectronMissileTargeting.choose(player, data, player.level().getEntities(player,
                player.getBoundingBox().inflate(range), e -> e instanceof LivingEntity && e.isAlive()
                        && ProjectileHitSeam.hittable(e) && e.distanceToSqr(player) <= range * range
                        && player.hasLineOfSight(e)));
        // With no target, the orb stays queued and is tried again on the next firing tick.
        if (target == null) return;
        // The queue is not empty here, because tick calls fire only when orbs exist.
        Orb orb = s.orbs.poll();
        Vec3 from = player.position().add(orb.offset());
        Vec3 to = target.getBoundingBox().getCenter();
        // The ray is drawn whether or not the hit lands; proficiency rises only on a hit.
        if (MdCasts.hit(player, data, target, ID, damage(p))) data.addProficiency(ID, GAIN);
        MdCasts.ray(player, orb.session(), BeamStyle.MELTDOWNER_RAY_SMALL, from, to);
        MdCasts.play(player, AcademySoundIds.MD_RAY_SMALL, 0.6F);
    }

    /**
     * Gives tests a way to run one tick directly.
     */
    public static void tickForTest(ServerPlayer player) {
        tick(player);
    }

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post event) {
        // The event fires on both sides; the instanceof check keeps ticking on the server only.
        if (event.getEntity() instanceof ServerPlayer player) tick(player);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // The map is cleared without calling stop, so no upkeep end or mode message is sent.
        ACTIVE.clear();
    }
}
