package io.github.belleto.reacademycraft.ability;

import io.github.belleto.reacademycraft.skill.DarkMatterRay;
import io.github.belleto.reacademycraft.skill.HeavenManifest;
import io.github.belleto.reacademycraft.skill.PassiveSkills;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Where the casts and their controls are dispatched. The tables are filled by the
 * built-in registration for the built-ins and by the freeze of the skill behaviors for
 * every add-on.
 */
public final class SkillDispatch {
    private SkillDispatch() {
    }

    /** A control of one skill, given the slot. */
    @FunctionalInterface
    public interface SlotAction {
        void run(ServerPlayer player, int slot);
    }

    /** A control that needs no slot: the session stop. */
    @FunctionalInterface
    public interface PlayerAction {
        void run(ServerPlayer player);
    }

    /** A cast start; the result is a message key, or {@code null}. */
    @FunctionalInterface
    public interface Start {
        @Nullable String run(ServerPlayer player, PlayerAbilityData data, int slot);
    }

    /** An aging cast: its running age, or a negative value when there is none. */
    @FunctionalInterface
    public interface Age {
        int run(ServerPlayer player, int slot);
    }

    /** An action under its trace name. */
    public record Named<T>(String name, T action) {
    }

    /** All of one skill's controls together. */
    public record Owner(
            String name,
            @Nullable Named<SlotAction> release,
            @Nullable Named<SlotAction> cancel,
            @Nullable Named<SlotAction> renew,
            @Nullable Named<PlayerAction> stop,
            @Nullable Named<Age> ageOn) {
    }

    /** One skill's cast: how to start, and its controls, if any. */
    public record Cast(Named<Start> start, @Nullable Owner owner) {
    }

    private static final Map<Identifier, Cast> CASTS = new HashMap<>();
    /**
     * One Owner may sit in all three lists. KEY_UP drives release and cancel, HELD drives renew,
     * and STOP drives the stops. Each list's order is the order its controls run in.
     */
    private static final List<Owner> KEY_UP = new ArrayList<>();
    private static final List<Owner> HELD = new ArrayList<>();
    private static final List<Owner> STOP = new ArrayList<>();
    /**
     * False only while BuiltinSkillDispatch.register runs, so the built-in seeders work only from
     * inside it.
     */
    private static boolean builtIns;
    /**
     * Volatile so a recorder set on one thread is seen by dispatch on another.
     */
    private static volatile @Nullable Consumer<String> trace;

    static {
        // The seeders check builtIns, which is still false at this point.
        BuiltinSkillDispatch.register();
        // Seals the built-in tables: later built-in writes throw.
        builtIns = true;
    }

    /** Seeds the fixed dispatch order of the built-ins; only before the tables are sealed. */
    static void builtInOrder(List<Owner> keyUp, List<Owner> held, List<Owner> stop) {
        if (builtIns) {
            throw new IllegalStateException("The built-in dispatch order is already set");
        }
        KEY_UP.addAll(keyUp);
        HELD.addAll(held);
        STOP.addAll(stop);
    }

    /** Seeds one built-in's cast; only before the tables are sealed. */
    static void builtInCast(Identifier skill, Cast cast) {
        if (builtIns) {
            throw new IllegalStateException("The built-in casts are already set");
        }
        CASTS.put(skill, cast);
    }

    /**
     * Admits an add-on skill. Ids in the academy namespace and ids already in the table
     * are refused.
     */
    static void addAddon(Identifier skill, @Nullable Owner owner, Cast cast) {
        // Academy ids are refused even when they are not yet in the table.
        if (skill.getNamespace().equals("academy") || CASTS.containsKey(skill)) {
            throw new IllegalStateException("The dispatch already has " + skill);
        }
        CASTS.put(skill, cast);
        // A skill without an owner gets only a cast. An added owner goes to the end of every list,
        // so it runs after the built-ins and earlier add-ons.
        if (owner != null) {
            KEY_UP.add(owner);
            HELD.add(owner);
            STOP.add(owner);
        }
    }

    /**
     * Test observer: when set, every executed cast or control reports its trace name.
     * Outside tests it stays null.
     */
    public static void traceForTest(@Nullable Consumer<String> recorder) {
        trace = recorder;
    }

    private static void record(String name) {
        // Read once into a local, so clearing the recorder between the check and the call cannot
        // throw.
        Consumer<String> recorder = trace;
        if (recorder != null) {
            recorder.accept(name);
        }
    }

    /** The cast of a skill, or null for a null or unknown id. */
    public static @Nullable Cast cast(@Nullable Identifier skill) {
        return skill == null ? null : CASTS.get(skill);
    }

    /** The controls of all subscribed skills, in stop order. */
    public static List<Owner> owners() {
        // A copy, so later add-ons do not change a list already returned.
        return Collections.unmodifiableList(new ArrayList<>(STOP));
    }

    /** The key release: runs every release control. */
    public static void release(ServerPlayer player, int slot) {
        // Every owner with a release control runs with the same slot, whatever skill that slot
        // holds.
        for (Owner owner : KEY_UP) {
            if (owner.release() != null) {
                record(owner.release().name());
                owner.release().action().run(player, slot);
            }
        }
    }

    /** The cancel key: runs every cancel control. */
    public static void cancel(ServerPlayer player, int slot) {
        for (Owner owner : KEY_UP) {
            if (owner.cancel() != null) {
                record(owner.cancel().name());
                owner.cancel().action().run(player, slot);
            }
        }
    }

    /** The heartbeat: a held key renews its skill. */
    public static void renew(ServerPlayer player, int slot) {
        for (Owner owner : HELD) {
            if (owner.renew() != null) {
                record(owner.renew().name());
                owner.renew().action().run(player, slot);
            }
        }
    }

    /** Stops every skill session. */
    public static void stopAll(ServerPlayer player) {
        for (Owner owner : STOP) {
            if (owner.stop() != null) {
                record(owner.stop().name());
                owner.stop().action().run(player);
            }
        }
    }

    /**
     * Stops the sessions a preset change must end; a session is kept when
     * {@link PassiveSkills#keepsOnPresetChange} says so.
     */
    public static void stopForPresetChange(ServerPlayer player) {
        for (Owner owner : STOP) {
            // Keyed on the owner's name, not on the stop control's trace name.
            if (owner.stop() != null && !PassiveSkills.keepsOnPresetChange(player, owner.name())) {
                record(owner.stop().name());
                owner.stop().action().run(player);
            }
        }
    }

    // The sessions a safety stop leaves running.
    private static final Set<String> SAFETY_KEEPS = Set.of(
            "WhiteWingFlight", "WhiteWingGuard",
            "DarkMatterArmor", "DarkMatterAirCannon", "DarkMatterBeetle", "DarkMatterBody");

    /**
     * Stops all sessions except the safety keeps, plus a running dark matter ray and the
     * heaven manifest.
     */
    public static void stopForSafety(ServerPlayer player) {
        for (Owner owner : STOP) {
            if (owner.stop() != null && !SAFETY_KEEPS.contains(owner.name())) {
                record(owner.stop().name());
                owner.stop().action().run(player);
            }
        }
        // The ray and the manifest are stopped directly, outside the STOP table; the manifest stop
        // runs every time.
        if (DarkMatterRay.active(player)) {
            DarkMatterRay.stop(player);
        }
        HeavenManifest.stop(player);
    }

    /**
     * A released switch-on skill asks its owner how long it has run: under
     * {@code minOnTicks} it keeps running, at or over it it stops. Returns whether the press
     * was handled; a skill without an age control, or without a running age, returns false.
     */
    public static boolean switchOff(ServerPlayer player, @Nullable Identifier skill, int slot, int minOnTicks) {
        Cast cast = cast(skill);
        if (cast == null || cast.owner() == null || cast.owner().ageOn() == null) {
            return false;
        }
        Owner owner = cast.owner();
        record(owner.ageOn().name());
        int age = owner.ageOn().action().run(player, slot);
        // A negative age means no running session, so the press is left unhandled.
        if (age < 0) {
            return false;
        }
        // With minOnTicks 10, an age of 4 keeps running and returns true; an age of 10 stops the
        // session.
        if (age < minOnTicks) {
            return true;
        }
        // Assumes that an owner with an age control also has a stop control.
        record(owner.stop().name());
        owner.stop().action().run(player);
        return true;
    }

    /** Starts the cast of a skill; returns a message key, or null. */
    public static @Nullable String start(ServerPlayer player, PlayerAbilityData data, @Nullable Identifier skill, int slot) {
        Cast cast = cast(skill);
        if (cast == null) {
            // A null or unknown skill gives this key; a null result comes only from the start
            // itself.
            return "academy.cast.empty";
        }
        record(cast.start().name());
        return cast.start().action().run(player, data, slot);
    }
}
