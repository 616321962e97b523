/*
 * Runs a charged area strike as a per-player session kept in ACTIVE. start checks the cost without
 * paying and stores a session with its aimed point. Each server tick, tick ages the session,
 * re-aims and shows the aim, and strikes on its own at MAX_CHARGE. release strikes once past
 * MIN_CHARGE and otherwise ends the charge. strike removes the session, pays, calls lightning at
 * the point and hurts what is around it with distance falloff. Every phase is mirrored to the
 * player's client as an effect carrying the target and a 0..1 charge.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.AcademyNetwork;
import io.github.belleto.reacademycraft.network.ThunderClapPresentationEffect;

import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Thunder Clap: held to gather charge while aiming a point; letting go after at least
 * {@link #MIN_CHARGE} ticks (or holding to {@link #MAX_CHARGE}) calls a lightning strike down on it,
 * hurting everything attackable around it, more the longer it was charged. Let go earlier, nothing
 * happens. The cost is checked at the start and paid at the strike.
 */
public final class ThunderClap {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "thunder_clap");
    public static final int MIN_CHARGE = 40, MAX_CHARGE = 100;
    /** Proficiency per strike that hurt anything. */
    public static final float GAIN = 0.004F;

    /**
     * Keyed by player UUID with at most one session per player. tick, release and the loop sound
     * all test whether a session is present here.
     */
    private static final Map<UUID, Session> ACTIVE = EmCasts.sessions();

    private static final class Session extends EmCasts.Held {
        /**
         * Latest aimed point, refreshed every tick and used as the strike centre.
         */
        Vec3 target;

        Session(ServerPlayer player, PlayerAbilityData data, int slot) {
            super(player, data, slot);
        }
    }

    private ThunderClap() {
    }

    /** Aim reach (40 → 60 blocks). */
    public static double range(float p) {
        return ArcGen.lerp(40, 60, p);
    }

    /** Strike radius (5 → 8 blocks). */
    public static double radius(float p) {
        return ArcGen.lerp(5, 8, p);
    }

    /** Damage at the centre of a full charge (36 → 72); a minimal charge deals 60 % of it. */
    public static float damage(float p, int charged) {
        // Example at zero proficiency with 70 ticks charged: charge is 0.5, the multiplier is 0.8,
        // so 36 × 0.8 = 28.8.
        return ArcGen.lerp(36, 72, p) * ArcGen.lerp(0.6F, 1.0F, charge(charged));
    }

    /** Charge 0..1 from the minimal to the full charge time. */
    public static float charge(int age) {
        // Clamped both ways: an age of 40 or less gives 0, 70 gives 0.5, and 100 or more gives 1.
        return Math.max(0F, Math.min(1F, (age - MIN_CHARGE) / (float) (MAX_CHARGE - MIN_CHARGE)));
    }

    public static float cp(float p) {
        return ArcGen.lerp(800, 560, p);
    }

    public static float overload(float p) {
        return ArcGen.lerp(100, 70, p);
    }

    /** Cooldown in ticks (200 → 120). */
    public static int cooldown(float p) {
        return Math.round(ArcGen.lerp(200, 120, p));
    }

    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        // A repeated press while charging only refreshes the heartbeat for that slot. It neither
        // restarts the charge nor re-checks the cost.
        if (ACTIVE.containsKey(player.getUUID())) {
            EmCasts.renew(ACTIVE, player, slot);
            return "";
        }
        String refusal = EmCasts.refusal(player, data, ID, MdCasts.slotHolds(data, ID, slot), false);
        if (!refusal.isEmpty()) return refusal;
        float p = data.getProficiency(ID);
        boolean creative = EmCasts.creative(player);
        // Non-creative players need the scaled CP now, and the safety check applies to everyone.
        // Nothing is consumed until strike.
        if (!creative && data.getCp() < PlayerAbilityData.skillCp(ID, cp(p)) || !data.safetyPermits(ID, cp(p), creative)) {
            return "academy.cast.cp";
        }
        Session session = new Session(player, data, slot);
        session.target = MdCasts.aim(player, range(p));
        ACTIVE.put(player.getUUID(), session);
        // The loop plays only while this exact session is the stored one, so removing or replacing
        // it silences the sound.
        EmCasts.loop(player, AcademySoundIds.EM_LF_LOOP, () -> ACTIVE.get(player.getUUID()) == session);
        present(player, ThunderClapPresentationEffect.AIM, session);
        return "";
    }

    public static void renew(ServerPlayer player, int slot) {
        EmCasts.renew(ACTIVE, player, slot);
    }

    /** Key up or cancel: strikes when charged enough, otherwise lets the charge go. */
    public static void release(ServerPlayer player, int slot) {
        Session session = ACTIVE.get(player.getUUID());
        // A release from any slot other than the one that started the charge is ignored.
        if (session == null || session.slot != slot) return;
        PlayerAbilityData data = EmCasts.data(player);
        if (session.age >= MIN_CHARGE && EmCasts.usable(player, data, ID)) {
            strike(player, data, session);
        } else {
            stop(player);
        }
    }

    public static void stop(ServerPlayer player) {
        Session session = ACTIVE.remove(player.getUUID());
        if (session != null) present(player, ThunderClapPresentationEffect.END, session);
    }

    static void tick(ServerPlayer player) {
        Session session = ACTIVE.get(player.getUUID());
        if (session == null) return;
        PlayerAbilityData data = EmCasts.data(player);
        // Losing the held state ends the charge without striking or paying.
        if (!EmCasts.holds(player, data, ID, session)) {
            stop(player);
            return;
        }
        // Age grows before the cap test, so the automatic strike fires on the tick the age reaches
        // MAX_CHARGE.
        session.age++;
        session.target = MdCasts.aim(player, range(data.getProficiency(ID)));
        if (session.age >= MAX_CHARGE) {
            strike(player, data, session);
        } else {
            present(player, ThunderClapPresentationEffect.AIM, session);
        }
    }

    private static void strike(ServerPlayer player, PlayerAbilityData data, Session session) {
        // Removed first, so a release or tick arriving after this finds no session and cannot
        // strike twice.
        ACTIVE.remove(player.getUUID());
        float p = data.getProficiency(ID);
        // An overload lock or a failed payment shows END to the client and sets no cooldown.
        if (data.isOverloadLocked() || !data.consume(ID, cp(p), overload(p), EmCasts.creative(player))) {
            present(player, ThunderClapPresentationEffect.END, session);
            return;
        }
        data.setCooldown(ID, cooldown(p));
        Vec3 at = session.target;
        AcademyNetwork.lightning(player.level(), at);
        double r = radius(p);
        float full = damage(p, session.age);
        boolean hurt = false;
        // The box is a cube around the point; the d ≤ r test keeps a sphere. Example with r = 5:
        // an entity centred 2.5 blocks away takes 75 % of full.
        for (Entity e : player.level().getEntities(player, new AABB(at, at).inflate(r),
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator() && SkillCombat.mayAttack(player, e, ID))) {
            double d = e.getBoundingBox().getCenter().distanceTo(at);
            // Full damage at the centre, half at the rim.
            if (d <= r) hurt |= SkillCombat.attack(player, e, ID, (float) (full * (1 - 0.5 * d / r)));
        }
        if (hurt) data.addProficiency(ID, GAIN);
        present(player, ThunderClapPresentationEffect.STRIKE, session);
        AbilitySyncEvents.sync(player, true);
    }

    /**
     * At MIN_CHARGE the presented value is already 0.4, whereas charge() gives 0 there.
     */
    private static void present(ServerPlayer player, int phase, Session session) {
        // The presented charge runs from the start to the full charge; the client marks MIN_CHARGE on it.
        AcademyNetwork.send(player, new ThunderClapPresentationEffect(phase, session.target,
                Math.min(1F, session.age / (float) MAX_CHARGE)));
    }
}
