/*
 * Shared machinery of the teleporter skills. refusal and usable hand MdCasts the teleporter
 * category, fit finds a clear spot for a body, jump checks, charges and then moves the caster, and
 * hit applies the two passive multipliers. Every Held registers itself in HELD; the player tick
 * drives each one's tick, which ends a session on lost admission, a changed level, preset or slot,
 * or a stale heartbeat, and otherwise re-aims. Logout, dimension change, category change and
 * respawn stop every held aim, and a server stop clears them all.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.ability.RegistryViews;
import io.github.belleto.reacademycraft.ability.SafetyService;
import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.event.AbilityEvent;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.AimState;
import io.github.belleto.reacademycraft.network.SelfNotice;
import io.github.belleto.reacademycraft.network.SkillTrail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * What the teleporter skills share: the start checks, where a body fits, the checked jump of the
 * caster, and the held-key lifecycle of the aimed skills (aim while the key is held, act on release).
 */
@EventBusSubscriber(modid = "academy")
public final class TeleporterCasts {
    public static final Identifier CATEGORY = AbilityCategory.TELEPORTER.id();
    /**
     * A held aim ends once renew has not refreshed its heartbeat for more than this many ticks.
     */
    public static final int HEARTBEAT_TICKS = 10;
    /** An unchanged aim is still resent this often, so the client's copy does not lapse. */
    public static final int AIM_RESEND = 20;

    /**
     * Filled by every Held constructor and never emptied; each entry is ticked for every server
     * player.
     */
    private static final List<Held> HELD = new ArrayList<>();

    private TeleporterCasts() {
    }

    @Nullable
    static PlayerAbilityData data(ServerPlayer player) {
        // An absent capability gives null, which callers pass to usable, since it accepts nullable
        // data.
        return AbilityCapabilities.of(player).orElse(null);
    }

    /** The start checks in their fixed order; "" when the cast may go ahead. */
    static String refusal(ServerPlayer player, PlayerAbilityData data, Identifier skill, boolean slotHolds,
                          boolean toggle) {
        return MdCasts.refusal(CATEGORY, player, data, skill, slotHolds, toggle);
    }

    /** Per-tick admission of a running session. */
    static boolean usable(ServerPlayer player, @Nullable PlayerAbilityData data, Identifier skill) {
        return MdCasts.usable(CATEGORY, player, data, skill);
    }

    /**
     * Feet position at or up to one block above {@code feet} where the mover's box meets no block,
     * inside the world and its border; null when there is none (the destination is blocked).
     */
    @Nullable
    public static Vec3 fit(Entity mover, Vec3 feet) {
        Level level = mover.level();
        // Three tries, lifting the feet by 0, 0.5 and then 1 block; the first clear one is
        // returned, so the lowest fitting height wins.
        for (int step = 0; step <= 2; step++) {
            Vec3 at = feet.add(0, step * 0.5, 0);
            BlockPos pos = BlockPos.containing(at);
            if (level.isInWorldBounds(pos) && level.getWorldBorder().isWithinBounds(pos)
                    && level.noCollision(mover, mover.getBoundingBox().move(at.subtract(mover.position())))) {
                return at;
            }
        }
        return null;
    }

    /**
     * Moves the caster to {@code to} for its skill: the safety check comes first, the cost is paid only
     * for a destination it allows; the move brings the gain, the cooldown, the trail and the sound.
     * "" or the refusal key.
     */
    static String jump(ServerPlayer player, PlayerAbilityData data, Identifier skill, Vec3 to, float cp,
                       float overload, float gain, int cooldown, Identifier sound) {
        // Checked first so a refused destination costs nothing; a null answer means refused.
        if (SafetyService.checkTeleport(SkillCombat.actor(player), player, to, RegistryViews.id(skill)) == null) {
            return "academy.cast.blocked";
        }
        // Paid after the check and before the move, with creative passed on.
        if (!data.consume(skill, cp, overload, player.getAbilities().instabuild)) return "academy.cast.cp";
        // Read before the move so the trail runs from the old spot to the new one.
        Vec3 from = player.position();
        if (!SafetyService.teleport(SkillCombat.actor(player), player, to, RegistryViews.id(skill))) {
            return "academy.cast.blocked";
        }
        data.addProficiency(skill, gain);
        // A zero or negative cooldown leaves the current one as it is.
        if (cooldown > 0) data.setCooldown(skill, cooldown);
        // The end point is read from the player after the move rather than taken from to.
        SkillTrail.send(player, skill, from, player.position());
        play(player, sound);
        return "";
    }

    /**
     * One teleporter hit. Dimension Folding Theorem and Space Fluctuation, each once learned, scale it
     * by their rate at their own proficiency, and each gains proficiency when the hit lands.
     */
    static boolean hit(ServerPlayer player, PlayerAbilityData data, Entity target, Identifier skill, float damage) {
        boolean folding = data.hasLearned(DimFoldingTheorem.ID);
        boolean fluct = data.hasLearned(SpaceFluct.ID);
        // Example: with a folding rate of 1.1 and a fluctuation rate of 1.2 the damage is
        // multiplied by 1.32; an unlearned passive contributes 1.
        float scale = (folding ? DimFoldingTheorem.rate(data.getProficiency(DimFoldingTheorem.ID)) : 1F)
                * (fluct ? SpaceFluct.rate(data.getProficiency(SpaceFluct.ID)) : 1F);
        // The passives gain only when SkillCombat reports the target hurt.
        if (!SkillCombat.attack(player, target, skill, damage * scale)) return false;
        if (folding) data.addProficiency(DimFoldingTheorem.ID, DimFoldingTheorem.GAIN);
        if (fluct) data.addProficiency(SpaceFluct.ID, SpaceFluct.GAIN);
        return true;
    }

    static void play(ServerPlayer player, Identifier sound) {
        // With no player to exclude, the sound is played for everyone nearby, the caster included.
        player.level().playSound(null, player, MdCasts.sound(sound), SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /** Tells the caster's client where its skill aims; {@code on = false} ends the aim. */
    static void aim(ServerPlayer player, Identifier skill, Vec3 at, boolean valid, boolean on) {
        // Sent only to the caster, carrying the caster's entity id.
        SelfNotice.send(player, new AimState(player.getId(), skill, at, valid, on));
    }

    /** Where an aimed skill points; {@code refusal} is "" when a release would act. */
    record Aim(Vec3 at, @Nullable Entity target, String refusal) {
        boolean valid() {
            // Valid exactly when the refusal is empty.
            return refusal.isEmpty();
        }
    }

    @FunctionalInterface
    interface Aiming {
        /**
         * Called at start, on every tick and once more at release, so it may run many times before
         * anything is charged.
         */
        Aim aim(ServerPlayer player, PlayerAbilityData data, float p, Session session);
    }

    /** The act on release; "" or the refusal key. */
    @FunctionalInterface
    interface Acting {
        String act(ServerPlayer player, PlayerAbilityData data, float p, Aim aim);
    }

    /** One held aim; {@code distance} is the caster's chosen reach, NaN until chosen. */
    static final class Session {
        final Level level;
        /**
         * Preset and slot are kept from the start so tick can notice a preset switch or a changed
         * slot through sessionMatches.
         */
        final int preset;
        final int slot;
        /**
         * Game time of the last renew, compared against HEARTBEAT_TICKS in tick.
         */
        long heartbeat;
        double distance = Double.NaN;
        @Nullable Aim aim;
        /**
         * Counts the quiet updates since the aim was last sent.
         */
        int unsent;

        Session(ServerPlayer player, PlayerAbilityData data, int slot) {
            this.level = player.level();
            this.preset = data.getCurrentPreset();
            this.slot = slot;
            // The heartbeat starts at creation, so a new session has HEARTBEAT_TICKS before it
            // needs its first renew.
            this.heartbeat = level.getGameTime();
        }
    }

    /** The sessions and lifecycle of one aimed skill. Nothing is paid before the release. */
    static final class Held {
        private final Identifier id;
        private final Aiming aiming;
        private final Acting acting;
        /**
         * Keyed by UUID, so a respawned player object finds the same entry until clone stops it.
         */
        private final Map<UUID, Session> active = new HashMap<>();

        Held(Identifier id, Aiming aiming, Acting acting) {
            this.id = id;
            this.aiming = aiming;
            this.acting = acting;
            // Registers itself, so every Held ever built is ticked from then on.
            HELD.add(this);
        }

        @Nullable
        Session session(ServerPlayer player) {
            return active.get(player.getUUID());
        }

        String start(ServerPlayer player, PlayerAbilityData data, int slot) {
            String refused = refusal(player, data, id, MdCasts.slotHolds(data, id, slot), false);
            // A refusal is returned as is. A second start while a session is held returns "" and
            // keeps the existing session.
            if (!refused.isEmpty() || active.containsKey(player.getUUID())) return refused;
            Session session = new Session(player, data, slot);
            active.put(player.getUUID(), session);
            // force sends the first aim at once.
            update(player, data, session, true);
            return "";
        }

        void renew(ServerPlayer player, int slot) {
            Session s = session(player);
            // Only the slot that started the session can keep it alive.
            if (s != null && s.slot == slot) s.heartbeat = player.level().getGameTime();
        }

        /** Key up: acts on where the skill aims now, then ends. */
        void release(ServerPlayer player, int slot) {
            Session s = session(player);
            if (s == null || s.slot != slot) return;
            // Stopped first, so the client's aim ends and the session cannot act twice, even when
            // the act below refuses.
            stop(player);
            PlayerAbilityData data = data(player);
            // data is used below only after usable has accepted it; a level change since the start
            // also ends the hold without acting.
            if (!usable(player, data, id) || s.level != player.level()) return;
            float p = data.getProficiency(id);
            // The aim is recomputed at release, so the act uses the current look rather than the
            // last ticked aim.
            Aim aim = aiming.aim(player, data, p, s);
            // An invalid aim's refusal and the act's refusal are both shown on the action bar.
            String refused = aim.valid() ? acting.act(player, data, p, aim) : aim.refusal();
            if (!refused.isEmpty()) player.sendSystemMessage(Component.translatable(refused), true);
            AbilitySyncEvents.sync(player, true);
        }

        void cancel(ServerPlayer player, int slot) {
            Session s = session(player);
            if (s != null && s.slot == slot) stop(player);
        }

        /** Idempotent: only a live session tells the client its aim ended. */
        void stop(ServerPlayer player) {
            Session s = active.remove(player.getUUID());
            // The end message reuses the last aim point; with no aim yet the eye position is sent
            // instead.
            if (s != null) aim(player, id, s.aim == null ? player.getEyePosition() : s.aim.at(), false, false);
        }

        private void tick(ServerPlayer player) {
            Session s = session(player);
            if (s == null) return;
            PlayerAbilityData data = data(player);
            // Example: a heartbeat at 100 and game time 111 gives 11 > 10, so the session stops;
            // at 110 it survives.
            if (!usable(player, data, id) || s.level != player.level()
                    || !PassiveSkills.sessionMatches(data, id, s.preset, s.slot)
                    || player.level().getGameTime() - s.heartbeat > HEARTBEAT_TICKS) {
                stop(player);
                return;
            }
            update(player, data, s, false);
        }

        /** Re-aims and sends the aim when it moved, changed validity or is due for a resend. */
        private void update(ServerPlayer player, PlayerAbilityData data, Session s, boolean force) {
            Aim last = s.aim;
            s.aim = aiming.aim(player, data, data.getProficiency(id), s);
            // A squared distance of 0.01 is 0.1 blocks of movement. Because of short-circuiting,
            // unsent only counts up when nothing else forced a send, so the twentieth quiet update
            // resends and resets it.
            if (force || last == null || last.valid() != s.aim.valid()
                    || last.at().distanceToSqr(s.aim.at()) > 0.01 || ++s.unsent >= AIM_RESEND) {
                s.unsent = 0;
                aim(player, id, s.aim.at(), s.aim.valid(), true);
            }
        }
    }

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post event) {
        // Every Held ticks every server player; Held.tick returns at once for players without a
        // session.
        if (event.getEntity() instanceof ServerPlayer player) HELD.forEach(h -> h.tick(player));
    }

    @SubscribeEvent
    public static void category(AbilityEvent.CategoryChange event) {
        // Changing ability ends every held teleporter aim, each with its end notice.
        if (event.player() instanceof ServerPlayer player) HELD.forEach(h -> h.stop(player));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) HELD.forEach(h -> h.stop(player));
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) HELD.forEach(h -> h.stop(player));
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // Same UUID: the respawned player ends the old aim and is told so.
        if (event.getEntity() instanceof ServerPlayer player) HELD.forEach(h -> h.stop(player));
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // The maps are emptied directly, sending no aim-end notices.
        HELD.forEach(h -> h.active.clear());
    }
}
