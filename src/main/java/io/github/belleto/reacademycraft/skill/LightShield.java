/*
 * Keeps one shield session per player in ACTIVE; start opens it, each server player tick advances
 * it, and stop or a failed check in tick ends it. A server stop clears the map. Each tick the
 * disc's normal turns toward the direction LightShieldTargeting.aim returns, or toward the look
 * when it returns null. Then contact pushes and hurts entities touching the disc, and the state
 * packet goes to the player and everyone tracking them. The hurt handler reads the same session to
 * cut a covered hit when the defense cost is paid, and the upkeep reserved at start is handed back
 * in stop.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.event.AcademyLivingHurtEvent;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.LightShieldState;
import io.github.belleto.reacademycraft.network.SkillModeState;
import io.github.belleto.reacademycraft.network.SkillSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Light Shield: a toggled (or passive) disc in front of the caster. It turns toward the threat
 * {@link LightShieldTargeting} picks in the stored {@link LightShieldMode}, or the look when there
 * is none; it takes a share of every hit whose source lies behind it, and pushes back and hurts
 * hostiles that touch it. Costs follow {@link DefenseCost}.
 */
@EventBusSubscriber(modid = "academy")
public final class LightShield {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "light_shield");
    /** Proficiency per blocked hit or contact push. */
    public static final float GAIN = 0.001F;
    /** Ticks before one entity is pushed again. */
    public static final int CONTACT_TICKS = 10;
    /** Ticks between state resends while the shield holds still. */
    public static final int RESEND_TICKS = 10;
    /** Widening of the disc when testing whether it covers a source. */
    public static final double MARGIN = 0.3;

    /**
     * Per-player shield state. level, preset and slot are compared in tick, so a change of level,
     * a different preset or a slot that no longer holds the skill ends the session. slot can still
     * change when a passive start takes over the shield. age counts ticks since the raise and sets
     * the radius. lastSent and sentNormal record what the last packet showed. pushed maps an
     * entity UUID to the age at which it was last pushed.
     */
    private static final class Session {
        final Level level;
        final int preset;
        int slot;
        int age;
        PlayerAbilityData.Upkeep upkeep;
        final LightShieldTargeting.Memory memory = new LightShieldTargeting.Memory();
        Vec3 normal;
        final long token = MdCasts.session();
        int sequence;
        int lastSent;
        Vec3 sentNormal = Vec3.ZERO;
        final Map<UUID, Integer> pushed = new HashMap<>();

        Session(ServerPlayer player, PlayerAbilityData data, int slot) {
            this.level = player.level();
            this.preset = data.getCurrentPreset();
            this.slot = slot;
            // The shield starts facing the player's look direction, made unit.
            this.normal = LightShieldGeometry.unit(player.getLookAngle(), new Vec3(0, 0, 1));
        }
    }

    /**
     * Sessions keyed by player UUID; stopped clears the map when the server stops.
     */
    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    private LightShield() {
    }

    /** Share of a covered hit the shield takes (0.6 → 1). */
    public static float absorb(float p) {
        return ArcGen.lerp(0.6F, 1.0F, p);
    }

    /** Damage of a contact push (3 → 6). */
    public static float contactDamage(float p) {
        return ArcGen.lerp(3, 6, p);
    }

    /** Push-back speed of a contact, in blocks per tick (0.8 → 1.4). */
    public static double push(float p) {
        return ArcGen.lerp(0.8F, 1.4F, p);
    }

    public static boolean holding(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    public static boolean passive(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        // True both for a shield started from the passive slot and for one a passive start took
        // over.
        return s != null && s.slot == PassiveSkills.SLOT;
    }

    public static int ageOn(ServerPlayer player, int slot) {
        Session s = ACTIVE.get(player.getUUID());
        // Ticks since the shield was raised, or -1 when none is up; the slot argument is not
        // consulted.
        return s == null ? -1 : s.age;
    }

    /**
     * Raises the shield, or lowers a raised one. The passive start instead takes over a shield
     * already raised from a slot.
     */
    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        Session running = ACTIVE.get(player.getUUID());
        // With a shield already up, a passive start only re-tags it as passive, while any other
        // start lowers it; both report success with an empty string.
        if (running != null) {
            if (slot == PassiveSkills.SLOT) running.slot = slot;
            else stop(player);
            return "";
        }
        // An empty refusal means the cast may go ahead; any other string is returned to the caller
        // as the refusal key.
        String refused = MdCasts.refusal(player, data, ID, PassiveSkills.slotMatches(data, ID, slot), true);
        if (!refused.isEmpty()) return refused;
        Session session = new Session(player, data, slot);
        // The upkeep reserves the defense overload; a refused reservation raises nothing.
        session.upkeep = DefenseCost.startUpkeep(data, ID, () -> player.getAbilities().instabuild);
        if (session.upkeep == null) return "academy.cast.overload";
        ACTIVE.put(player.getUUID(), session);
        MdCasts.play(player, AcademySoundIds.MD_SHIELD_STARTUP, 1.0F);
        // The loop keeps playing only while this exact session is the one stored in ACTIVE, so a
        // later shield does not keep an earlier loop alive.
        SkillSounds.follow(player, MdCasts.sound(AcademySoundIds.MD_SHIELD_LOOP), SoundSource.PLAYERS, 0.6F, true,
                () -> ACTIVE.get(player.getUUID()) == session);
        // First packet: alive, the radius at age 0 and the stored mode.
        send(player, session, true, data.getLightShieldMode());
        SkillModeState.send(player, ID, true);
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    /** The cancel key of the shield's own slot lowers it. */
    public static void stop(ServerPlayer player, int slot) {
        Session s = ACTIVE.get(player.getUUID());
        // A cancel key from another slot leaves the shield up.
        if (s != null && s.slot == slot) stop(player);
    }

    /** Lowers the shield; idempotent. */
    public static void stop(ServerPlayer player) {
        // Removing first makes a second call a no-op; the identity check in tick after contact
        // also depends on this removal.
        Session s = ACTIVE.remove(player.getUUID());
        if (s == null) return;
        PlayerAbilityData data = MdCasts.data(player);
        if (data != null) data.endUpkeep(s.upkeep);
        // The closing packet carries alive false and the default mode.
        send(player, s, false, LightShieldMode.DEFAULT);
        SkillModeState.send(player, ID, false);
    }

    /** A new mode drops the held target and is shown at once. */
    public static void modeChanged(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        PlayerAbilityData data = MdCasts.data(player);
        if (s == null || data == null) return;
        // Forgetting the held target makes the next aim choose afresh under the new mode.
        s.memory.clear();
        send(player, s, true, data.getLightShieldMode());
    }

    private static void send(ServerPlayer player, Session s, boolean alive, LightShieldMode mode) {
        // The resend rule in tick compares against these two values; the sequence is
        // pre-incremented, so the first packet of a session carries 1.
        s.lastSent = s.age;
        s.sentNormal = s.normal;
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new LightShieldState(
                player.level().dimension().identifier(), player.getId(), s.token, ++s.sequence, alive,
                (float) s.normal.x, (float) s.normal.y, (float) s.normal.z, LightShieldGeometry.radius(s.age), mode));
    }

    private static void tick(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        if (s == null) return;
        PlayerAbilityData data = MdCasts.data(player);
        // Any lost condition lowers the shield: the skill no longer usable, a level other than the
        // one at start, the preset or slot no longer matching, or the upkeep no longer held.
        if (!MdCasts.usable(player, data, ID) || s.level != player.level()
                || !PassiveSkills.sessionMatches(data, ID, s.preset, s.slot) || !data.upkeepHeld(s.upkeep)) {
            stop(player);
            return;
        }
        // age rises before aiming and contact, so the first tick works at age 1.
        s.age++;
        LightShieldMode mode = data.getLightShieldMode();
        Vec3 want = LightShieldTargeting.aim(player, mode, s.memory, s.age);
        Vec3 look = LightShieldGeometry.unit(player.getLookAngle(), s.normal);
        // The normal moves toward the wanted direction by a step set by TURN_DEGREES, so a threat
        // behind the player takes several ticks to cover.
        s.normal = LightShieldGeometry.turn(s.normal, want == null ? look : want, LightShieldGeometry.TURN_DEGREES);
        contact(player, data, s);
        // If contact ended or replaced the session, nothing more is sent for it.
        if (ACTIVE.get(player.getUUID()) != s) return;
        // Resent while it grows or turns, and now and then while still.
        if (s.age <= LightShieldGeometry.GROW_TICKS || s.age - s.lastSent >= RESEND_TICKS
                || LightShieldGeometry.degrees(s.normal, s.sentNormal) > 1.0) {
            send(player, s, true, mode);
        }
    }

    /** Pushes back and hurts the hostiles (and the chosen threat) touching the disc. */
    private static void contact(ServerPlayer player, PlayerAbilityData data, Session s) {
        float p = data.getProficiency(ID);
        float radius = LightShieldGeometry.radius(s.age);
        Vec3 base = LightShieldGeometry.base(player.position());
        boolean creative = player.getAbilities().instabuild;
        // The entity search box covers the disc, which sits DISTANCE ahead and spans radius, plus
        // one block of slack.
        double reach = LightShieldGeometry.DISTANCE + radius + 1;
        // Candidates must be living and pass LightShieldTargeting.valid, and be hostile or the
        // remembered target, so a targeted non-hostile can be pushed too.
        for (Entity e : player.level().getEntities(player, player.getBoundingBox().inflate(reach),
                e -> e instanceof LivingEntity && LightShieldTargeting.valid(player, e)
                        && (e instanceof Enemy || e.getUUID().equals(s.memory.target())))) {
            Integer last = s.pushed.get(e.getUUID());
            // The tests run in this order so the add-on cost is charged last: an entity pushed
            // under CONTACT_TICKS ago, not touching the disc or not attackable is skipped before
            // payAddOn is tried, and a failed payment also skips it.
            if (last != null && s.age - last < CONTACT_TICKS
                    || !LightShieldGeometry.touches(base, s.normal, radius, LightShieldTargeting.center(e),
                            e.getBbWidth() / 2.0, LightShieldGeometry.DISTANCE)
                    || !SkillCombat.mayAttack(player, e, ID)
                    || !DefenseCost.payAddOn(data, ID, DefenseCost.lightShieldContactCp(p),
                            DefenseCost.lightShieldContactOverload(p), creative)) {
                continue;
            }
            // Recorded before the attack, so even a failed attack keeps the entity from being
            // pushed again for CONTACT_TICKS ticks.
            s.pushed.put(e.getUUID(), s.age);
            // The push adds to the entity's velocity along the normal; hurtMarked makes the server
            // send the changed motion to clients.
            e.setDeltaMovement(e.getDeltaMovement().add(s.normal.scale(push(p))));
            e.hurtMarked = true;
            if (SkillCombat.attackContact(player, (LivingEntity) e, ID, contactDamage(p))) {
                data.addProficiency(ID, GAIN);
            }
        }
        // Stale entries are dropped: one pushed at age 5 is removed at age 15, which keeps the map
        // from holding entities that left.
        s.pushed.values().removeIf(at -> s.age - at >= CONTACT_TICKS);
    }

    /** Takes the shield's share of a hit whose source the disc covers, when paid for. */
    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void shieldHurt(AcademyLivingHurtEvent event) {
        // LOW priority lets handlers at higher priorities act on the event first, and
        // receiveCanceled delivers cancelled events so the body can test cancellation itself.
        PierceHits.hurtStage(event, LightShield::shieldHurtBody);
    }

    private static void shieldHurtBody(AcademyLivingHurtEvent event) {
        // Only players are shielded; cancelled hits and sources that bypass these defenses pass
        // unchanged.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.isCanceled()
                || SkillDamageSource.bypassesReDefenses(event.getSource())) return;
        Session s = ACTIVE.get(player.getUUID());
        PlayerAbilityData data = MdCasts.data(player);
        Vec3 from = event.getSource().getSourcePosition();
        // No cut is made without a session, writable data that is not interfering, a known source
        // position and a positive amount, or when the source lies outside the disc widened by
        // MARGIN.
        if (s == null || data == null || data.isReadOnly() || data.isInterfering() || from == null
                || event.getAmount() <= 0 || !LightShieldGeometry.covers(LightShieldGeometry.base(player.position()),
                        s.normal, LightShieldGeometry.radius(s.age), from, MARGIN)) return;
        float p = data.getProficiency(ID);
        // At proficiency 0 a 10-point hit offers a cut of 6; at proficiency 1 the whole hit.
        float cut = event.getAmount() * absorb(p);
        // The price is worked out from the cut; when payment fails the hit lands in full.
        if (!DefenseCost.pay(data, ID, DefenseCost.Kind.LIGHT_SHIELD, p,
                DefenseCost.priced(player, event.getSource(), cut), player.getAbilities().instabuild)) return;
        event.setAmount(event.getAmount() - cut);
        data.addProficiency(ID, GAIN);
    }

    public static void tickForTest(ServerPlayer player) {
        // Runs one shield tick directly, without a tick event.
        tick(player);
    }

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post event) {
        // Only server players carry sessions, so client-side player ticks do nothing here.
        if (event.getEntity() instanceof ServerPlayer player) tick(player);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Sessions are dropped without stop, so no closing packets are sent and no upkeep is
        // handed back.
        ACTIVE.clear();
    }
}
