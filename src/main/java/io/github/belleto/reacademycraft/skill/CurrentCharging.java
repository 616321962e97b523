/*
 * Runs a held ability that pushes energy each tick into the energy block in sight or, failing
 * that, the main-hand item. Each player's live hold is a Session in ACTIVE. start creates the
 * session, starts the looping sound and turns the visual loop on. tick then re-checks the hold,
 * picks a storage, probes it, pays the running cost and only then transfers energy. Charging state
 * and the targeted block are sent to viewers only when they change. release, a failed check or an
 * unpaid tick end the session through stop, which turns the loop off.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.AcademyNetwork;
import io.github.belleto.reacademycraft.network.ChargingArcTarget;
import io.github.belleto.reacademycraft.network.ChargingLoopEffect;
import io.github.belleto.reacademycraft.world.AcademyCapabilities;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * Current Charging: while held, feeds energy into the energy block looked at, or else into the item
 * in the main hand. CP and Overload are paid for each tick that something takes the charge.
 */
public final class CurrentCharging {
    /**
     * The key for the refusal check, the hold check, proficiency and the running cost.
     */
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "charging");
    /** Proficiency per tick of charging. */
    public static final float GAIN = 0.0005F;

    /**
     * A player has a live session exactly while an entry is mapped here; start, tick and stop all
     * read or change this map.
     */
    private static final Map<UUID, Session> ACTIVE = EmCasts.sessions();

    /**
     * charging and block remember what viewers were last told, so tick sends effects only on a
     * change; the inherited age counts ticks held.
     */
    private static final class Session extends EmCasts.Held {
        boolean charging;
        @Nullable
        BlockPos block;

        Session(ServerPlayer player, PlayerAbilityData data, int slot) {
            super(player, data, slot);
        }
    }

    private CurrentCharging() {
    }

    /** Reach to a charged block (8 → 15 blocks). */
    public static double range(float p) {
        // Reach grows with proficiency from 8 blocks at the low end to 15 at the high end.
        return ArcGen.lerp(8, 15, p);
    }

    /** Energy given per tick (40 → 200 FE). */
    public static int energy(float p) {
        // Rounded to whole FE, because receiveEnergy takes an int.
        return Math.round(ArcGen.lerp(40, 200, p));
    }

    /** CP per tick of charging (3 → 2). */
    public static float cp(float p) {
        return ArcGen.lerp(3, 2, p);
    }

    /** Overload per tick of charging (0.6 → 0.3). */
    public static float overload(float p) {
        return ArcGen.lerp(0.6F, 0.3F, p);
    }

    /**
     * Returns "" on success or when a session already runs; otherwise it returns the refusal key
     * from EmCasts.refusal.
     */
    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        Session existing = ACTIVE.get(player.getUUID());
        if (existing != null) {
            // A press during a session is accepted but starts nothing; the same key renews it.
            EmCasts.renew(ACTIVE, player, slot);
            return "";
        }
        // The last argument tells the check whether the slot really holds this skill.
        String refusal = EmCasts.refusal(player, data, ID, MdCasts.slotHolds(data, ID, slot), false);
        if (!refusal.isEmpty()) return refusal;
        Session session = new Session(player, data, slot);
        ACTIVE.put(player.getUUID(), session);
        // The sound's condition tests identity, so it stops once this session object is removed or
        // replaced, even by a new session for the same player.
        EmCasts.loop(player, AcademySoundIds.EM_CHARGE_LOOP, () -> ACTIVE.get(player.getUUID()) == session);
        // The loop starts in its idle form; tick switches it to charging on the first tick a
        // storage accepts energy.
        loop(player, true, false);
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    public static void renew(ServerPlayer player, int slot) {
        EmCasts.renew(ACTIVE, player, slot);
    }

    public static void release(ServerPlayer player, int slot) {
        Session session = ACTIVE.get(player.getUUID());
        // A release from a different slot does not end a session started from another slot.
        if (session != null && session.slot == slot) stop(player);
    }

    public static void stop(ServerPlayer player) {
        // Removing first makes stop idempotent, so a second call sends no second off effect or
        // sync.
        if (ACTIVE.remove(player.getUUID()) == null) return;
        loop(player, false, false);
        AbilitySyncEvents.sync(player, true);
    }

    static void tick(ServerPlayer player) {
        Session session = ACTIVE.get(player.getUUID());
        if (session == null) return;
        PlayerAbilityData data = EmCasts.data(player);
        // A failed hold check, such as a changed slot or an unusable skill, ends the session
        // before age or cost are touched.
        if (!EmCasts.holds(player, data, ID, session)) {
            stop(player);
            return;
        }
        session.age++;
        float p = data.getProficiency(ID);
        BlockHitResult hit = EmCasts.blockInSight(player, range(p));
        // A block counts only if its block entity exposes energy on the face that was hit.
        IEnergyStorage storage = hit == null ? null
                : AcademyCapabilities.energy(player.level().getBlockEntity(hit.getBlockPos()), hit.getDirection());
        // block stays null when the block has no storage, so the main-hand fallback below never
        // shows an arc to a block.
        BlockPos block = storage == null ? null : hit.getBlockPos();
        if (storage == null) storage = AcademyCapabilities.energy(player.getItemBySlot(EquipmentSlot.MAINHAND));
        int amount = energy(p);
        // The simulated receive costs nothing; a full or missing storage means no charge this tick
        // and no CP or Overload paid.
        boolean charging = storage != null && storage.receiveEnergy(amount, true) > 0;
        if (charging) {
            // Running cost: no safety line, no recovery wait; an unpaid tick ends the session.
            if (!data.consumeRunning(ID, cp(p), overload(p), EmCasts.creative(player))) {
                stop(player);
                return;
            }
            // The real transfer comes only after payment; a storage that accepts less than amount
            // still costs the full tick.
            storage.receiveEnergy(amount, false);
            data.addProficiency(ID, GAIN);
        }
        if (charging != session.charging) {
            session.charging = charging;
            loop(player, true, charging);
        }
        // Objects.equals covers the null cases; a change to null sends a target with the flag off
        // and Vec3.ZERO.
        if (!Objects.equals(block, session.block)) {
            session.block = block;
            ChargingArcTarget target = new ChargingArcTarget(player.getId(), block != null,
                    block == null ? Vec3.ZERO : Vec3.atCenterOf(block));
            EmCasts.show(player, viewer -> AcademyNetwork.send(viewer, target));
        }
        // Sent every tick with false, whereas start and stop send true.
        AbilitySyncEvents.sync(player, false);
    }

    /**
     * Sends viewers the loop state: on tells whether it runs, charging tells whether energy is
     * flowing.
     */
    private static void loop(ServerPlayer player, boolean on, boolean charging) {
        ChargingLoopEffect loop = new ChargingLoopEffect(player.getId(), on, charging);
        EmCasts.show(player, viewer -> AcademyNetwork.send(viewer, loop));
    }
}
