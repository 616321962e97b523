/*
 * Runs the Flashing mode as one session per player UUID. toggle runs the checks, opens an upkeep,
 * pays the start cost and stores the session. perform then serves each flash the client asks for,
 * as long as the session continues and its readyAt time has passed. destination works out the
 * landing spot, and the same method drives the client preview. Each successful flash pushes
 * readyAt forward by the interval. The player tick ages the session or ends it when continues
 * fails, and a category change, logout, dimension change, respawn or server stop also ends it.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.event.AbilityEvent;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.FlashingState;
import io.github.belleto.reacademycraft.network.SkillModeState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Flashing: a switch-on mode. While it runs, the client asks for flashes ({@code FlashingPerform}):
 * short horizontal teleports forward, back, left or right of the facing, stopped by walls. Each flash
 * pays CP and overload and readies the next after an interval; the start pays once, the upkeep is the
 * configured recovery share.
 */
@EventBusSubscriber(modid = "academy")
public final class Flashing {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "flashing");
    /** Proficiency per flash. */
    public static final float GAIN = 0.002F;
    /** Yaw turn of each flash direction: forward, back, left, right. */
    private static final float[] TURN = {0F, 180F, -90F, 90F};

    private static final class Session {
        final Level level;
        final int preset;
        /** Slot 0..3, or -1 for a passive session. */
        int slot;
        int age;
        long readyAt;
        PlayerAbilityData.Upkeep upkeep;

        Session(ServerPlayer player, PlayerAbilityData data, int slot) {
            this.level = player.level();
            this.preset = data.getCurrentPreset();
            this.slot = slot;
        }
    }

    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    private Flashing() {
    }

    /** Flash reach (4 → 10 blocks). */
    public static double distance(float p) {
        return ArcGen.lerp(4, 10, p);
    }

    /** CP per flash (80 → 40). */
    public static float cp(float p) {
        return ArcGen.lerp(80, 40, p);
    }

    /** Overload per flash (6 → 3). */
    public static float overload(float p) {
        return ArcGen.lerp(6, 3, p);
    }

    /** Ticks from one flash to the next (10 → 4). */
    public static int interval(float p) {
        // Rounded to whole ticks because it is added to game time for readyAt.
        return Math.round(ArcGen.lerp(10, 4, p));
    }

    /** CP paid to switch on (100 → 50). */
    public static float startConsumption(float p) {
        return ArcGen.lerp(100, 50, p);
    }

    /** Overload paid to switch on (40 → 20). */
    public static float startOverload(float p) {
        return ArcGen.lerp(40, 20, p);
    }

    /**
     * Where a flash of {@code player} in {@code direction} lands: as far as {@code distance} along the
     * facing turned to that side, short of the first block at eye height, at the farthest spot the body
     * fits (at least a block away); null when there is none. Shared with the client's preview.
     */
    @Nullable
    public static Vec3 destination(Player player, int direction, double distance) {
        // Only yaw is used, so looking up or down does not tilt a flash. At yaw 0 with direction 0
        // the vector is (0, 0, 1); direction 3 adds 90 degrees and gives (-1, 0, 0).
        double yaw = Math.toRadians(player.getYRot() + TURN[direction]);
        Vec3 dir = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 eye = player.getEyePosition();
        BlockHitResult wall = player.level().clip(new ClipContext(eye, eye.add(dir.scale(distance)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a hit, the distance to the wall is reduced by the body width. For example, a wall 5
        // blocks from the eye with width 0.6 leaves a reach of 4.4.
        double reach = wall.getType() == HitResult.Type.MISS ? distance
                : eye.distanceTo(wall.getLocation()) - player.getBbWidth();
        // The loop walks back from the reach in half-block steps, measured from the feet, and
        // takes the first spot TeleporterCasts.fit accepts. A reach of 4.4 tries 4.4, 3.9 and so
        // on down to 1.4. A reach under 1 tries nothing and returns null.
        for (double d = reach; d >= 1.0; d -= 0.5) {
            Vec3 at = TeleporterCasts.fit(player, player.position().add(dir.scale(d)));
            if (at != null) return at;
        }
        return null;
    }

    public static boolean active(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /** Session age; -1 = not running. */
    public static int ageOn(ServerPlayer player, int slot) {
        Session s = ACTIVE.get(player.getUUID());
        return s == null ? -1 : s.age;
    }

    public static boolean passive(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        // PassiveSkills.SLOT marks the passive session, so a key-started session never reports
        // passive.
        return s != null && s.slot == PassiveSkills.SLOT;
    }

    /** Turns a running session into the passive one in place. */
    public static void adoptPassive(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        // Only the slot changes, so age, readyAt and the running upkeep carry over unchanged.
        if (s != null) s.slot = PassiveSkills.SLOT;
    }

    /** The button: switches on, or off whatever slot was pressed. "" or the refusal key. */
    public static String toggle(ServerPlayer player, PlayerAbilityData data, int slot) {
        // A press while running always switches the mode off, whichever slot it came from, and
        // never refuses.
        if (ACTIVE.containsKey(player.getUUID())) {
            stop(player);
            return "";
        }
        // The final true is the toggle flag for the shared start checks.
        String refused = TeleporterCasts.refusal(player, data, ID, PassiveSkills.slotMatches(data, ID, slot), true);
        if (!refused.isEmpty()) return refused;
        float p = data.getProficiency(ID);
        Session session = new Session(player, data, slot);
        // The creative check is a lambda, so it reads the player's abilities each time the upkeep
        // asks, not just once at start.
        session.upkeep = data.startUpkeep(ID, () -> player.getAbilities().instabuild);
        // Nothing has been paid at this point, so a null upkeep simply refuses.
        if (session.upkeep == null) return "academy.cast.unlearned";
        // Paid once the upkeep runs; a refused payment ends it again.
        if (!data.consumeQuiet(ID, startConsumption(p), startOverload(p), player.getAbilities().instabuild)) {
            data.endUpkeep(session.upkeep);
            return "academy.cast.cp";
        }
        // Reached only after the start payment succeeded.
        session.upkeep.recoveryShare();
        ACTIVE.put(player.getUUID(), session);
        SkillModeState.send(player, ID, true);
        // An interval of 0 tells the client a flash is ready at once. readyAt starts at 0, which
        // any game time has passed.
        FlashingState.send(player, true, 0);
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    /** One flash the client asked for; ignored while none is ready. */
    public static void perform(ServerPlayer player, int direction) {
        Session s = ACTIVE.get(player.getUUID());
        PlayerAbilityData data = TeleporterCasts.data(player);
        // Bad directions, a session that no longer continues and requests before readyAt are
        // dropped without any message.
        if (s == null || direction < 0 || direction >= TURN.length || !continues(player, data, s)
                || player.level().getGameTime() < s.readyAt) {
            return;
        }
        float p = data.getProficiency(ID);
        Vec3 to = destination(player, direction, distance(p));
        // The checks run in order: the overload lock first, then a missing landing spot, and only
        // then does jump pay and move the player. A refused flash leaves readyAt unchanged, so the
        // next request can try again right away.
        String refused = data.isOverloadLocked() ? "academy.cast.overload" : to == null ? "academy.cast.blocked"
                : TeleporterCasts.jump(player, data, ID, to, cp(p), overload(p), GAIN, 0, AcademySoundIds.TP_FLASHING);
        if (!refused.isEmpty()) {
            player.sendSystemMessage(Component.translatable(refused), true);
            return;
        }
        // For example, an interval of 7 at game time 1000 makes 1007 the first tick a flash is
        // accepted.
        s.readyAt = player.level().getGameTime() + interval(p);
        FlashingState.send(player, true, interval(p));
        AbilitySyncEvents.sync(player, true);
    }

    /** Idempotent: the session is removed before the upkeep ends and the client is told. */
    public static void stop(ServerPlayer player) {
        // Removing the entry first means a repeated call finds nothing and returns early.
        Session s = ACTIVE.remove(player.getUUID());
        if (s == null) return;
        PlayerAbilityData data = TeleporterCasts.data(player);
        // The two off messages are sent even when no ability data is found.
        if (data != null) data.endUpkeep(s.upkeep);
        SkillModeState.send(player, ID, false);
        FlashingState.send(player, false, 0);
    }

    private static boolean continues(ServerPlayer player, @Nullable PlayerAbilityData data, Session s) {
        // Checked on every tick and before every flash, so a lost upkeep, a level change or a
        // preset or slot change ends the mode at whichever comes first.
        return TeleporterCasts.usable(player, data, ID) && s.level == player.level()
                && PassiveSkills.sessionMatches(data, ID, s.preset, s.slot) && data.upkeepHeld(s.upkeep);
    }

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Session s = ACTIVE.get(player.getUUID());
        if (s == null) return;
        // age counts only the ticks on which the session held.
        if (continues(player, TeleporterCasts.data(player), s)) s.age++;
        else stop(player);
    }

    @SubscribeEvent
    public static void category(AbilityEvent.CategoryChange event) {
        // A category change ends the mode at once instead of waiting for the tick check.
        if (event.player() instanceof ServerPlayer player) stop(player);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // The respawned player is told once that the mode ended.
        if (ACTIVE.remove(event.getEntity().getUUID()) != null && event.getEntity() instanceof ServerPlayer player) {
            SkillModeState.send(player, ID, false);
            FlashingState.send(player, false, 0);
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Sessions are dropped without stop, so no off messages go out at shutdown.
        ACTIVE.clear();
    }
}
