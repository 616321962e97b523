/*
 * Maps each setting id in the "academy" namespace to the player data or settings class that stores
 * it. `set` routes an id to a handler that parses the string value, refuses when ability data is
 * missing or read-only, compares the value with the stored one and writes only when it differs,
 * reporting an `Outcome`. `values` reads every setting back as the same strings `set` accepts, so
 * a value read out can be sent back unchanged. `all` fixes the id list and render order, and
 * `values` fills its map in that same order. Missile and shield settings go through their own
 * settings classes, whose outcomes are mapped onto `Outcome`.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/// The unified settings registry: one id namespace, with every setting tagged
/// by the skill it belongs to. Values are server data, validated before they
/// are stored; invalid values are rejected, never reinterpreted.
public final class AbilitySettings {
    private AbilitySettings() {
    }

    // Electron Missile.
    public static final Identifier MISSILE_AIM = id("electron_missile.aim");

    /**
     * One id per target kind, made by appending the kind's own id, so a kind with id `k` becomes
     * `academy:electron_missile.target.k`; `set` finds the kind again by rebuilding each id and
     * comparing.
     */
    public static Identifier missileTarget(ElectronMissileTargetKind kind) {
        return id("electron_missile.target." + kind.id());
    }

    // Light Shield.
    public static final Identifier SHIELD_MODE = id("light_shield.mode");

    // Generic CP safety (PlayerAbilityData).
    public static final Identifier CP_SAFETY = id("cp_safety");
    public static final Identifier CP_SAFETY_PERCENT = id("cp_safety_percent");
    public static final Identifier FORM_RESERVE = id("cp_safety_form_reserve");

    /// The four safety-order presets use ids `cp_safety_order.1` to `.4`; this
    /// value stands for an empty order.
    public static final String ORDER_DEFAULT = "-";

    /**
     * Presets are zero-based but ids are one-based: preset 0 gives `cp_safety_order.1` and preset
     * 3 gives `.4`. The argument is not range-checked; preset 4 would give `.5`, which
     * `safetyOrderPreset` does not recognise and `all` does not list.
     */
    public static Identifier safetyOrder(int preset) {
        return id("cp_safety_order." + (preset + 1));
    }

    /// `0..3` for an [#safetyOrder] id, `-1` otherwise.
    public static int safetyOrderPreset(@Nullable Identifier id) {
        // Rebuilds each of the four ids and compares; a `null` id never equals one, so it yields
        // `-1` and `set` does not treat it as a safety setting.
        for (int i = 0; i < 4; i++) {
            if (safetyOrder(i).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    // Dark Matter Beetle.
    public static final Identifier BEETLE_CONTACT_BREAK = id("dark_matter_beetle.contact_break");
    public static final Identifier BEETLE_REPAIR = id("dark_matter_beetle.repair");
    public static final Identifier BEETLE_STANCE = id("dark_matter_beetle.stance");

    /**
     * Uses the same target kinds as Electron Missile but a different prefix, so the beetle and
     * missile target settings are separate ids with their own stored values.
     */
    public static Identifier beetleTarget(ElectronMissileTargetKind kind) {
        return id("dark_matter_beetle.target." + kind.id());
    }

    /// The target kind of a beetle target setting; `null` if `setting` is not one.
    @Nullable
    private static ElectronMissileTargetKind beetleTargetKind(Identifier setting) {
        // Linear scan over all kinds; `set` and `beetle` both call it, and its non-null result is
        // what routes an id to the beetle handler.
        for (ElectronMissileTargetKind kind : ElectronMissileTargetKind.values()) {
            if (beetleTarget(kind).equals(setting)) {
                return kind;
            }
        }
        return null;
    }

    // Dark Matter Body respawn choice (PlayerAbilityData.isDarkBodyRespawn).
    public static final Identifier DARK_BODY_RESPAWN = id("dark_matter_body.respawn");
    /**
     * Values of `DARK_BODY_RESPAWN`: `body` means `isDarkBodyRespawn` is true and `human` means
     * false; `respawn` and `values` use the same mapping.
     */
    public static final String RESPAWN_BODY = "body";
    public static final String RESPAWN_HUMAN = "human";

    // White Wing Flight takeoff mode (PlayerAbilityData.isFlightDoubleTap).
    public static final Identifier FLIGHT_TAKEOFF = id("white_wing_flight.takeoff");
    /**
     * `double` means `isFlightDoubleTap` is true and `hold` means false.
     */
    public static final String TAKEOFF_HOLD = "hold";
    public static final String TAKEOFF_DOUBLE = "double";

    // Vec Reflection direction and PvP toggle.
    public static final Identifier REFLECTION_DIRECTION = id("vec_reflection.direction");
    public static final Identifier REFLECTION_PVP = id("vec_reflection.pvp");

    // Dark Matter Beetle recall verb and follow distance.
    public static final Identifier BEETLE_RECALL = id("dark_matter_beetle.recall");
    public static final Identifier BEETLE_FOLLOW = id("dark_matter_beetle.follow");
    /**
     * `recall` is both the only value `beetle` accepts for `BEETLE_RECALL` and the value `values`
     * always reports, because recall is an action and nothing is stored.
     */
    public static final String RECALL = "recall";
    public static final int MAX_VALUE = 16;
    /**
     * Every on/off setting compares with `equals`, so matching is exact: `ON` or ` on` is
     * `INVALID_VALUE`.
     */
    public static final String ON = "on";
    public static final String OFF = "off";

    // Passive toggles: one per switchable skill.
    public static Identifier passive(Identifier skill) {
        // The id is built by `PassiveSkills`; `set` reverses it with
        // `PassiveSkills.skillOfSetting`, so both directions stay with that class.
        return PassiveSkills.setting(skill);
    }

    /// One render entry: the setting id and the skill it belongs to.
    public record Entry(Identifier id, Identifier skill) {
    }

    /// Every known setting in render order.
    public static List<Entry> all() {
        // The order of `add` calls is the render order; `values` inserts the same ids in the same
        // sequence, so a new setting should be added to both. The list returned by `List.copyOf`
        // cannot be modified.
        ArrayList<Entry> out = new ArrayList<>();
        out.add(new Entry(MISSILE_AIM, ElectronMissile.ID));
        for (ElectronMissileTargetKind kind : ElectronMissileTargetKind.values()) {
            out.add(new Entry(missileTarget(kind), ElectronMissile.ID));
        }
        out.add(new Entry(SHIELD_MODE, LightShield.ID));
        out.add(new Entry(CP_SAFETY, GenericSkills.BRAIN));
        out.add(new Entry(CP_SAFETY_PERCENT, GenericSkills.BRAIN));
        out.add(new Entry(FORM_RESERVE, GenericSkills.BRAIN));
        for (int i = 0; i < 4; i++) {
            out.add(new Entry(safetyOrder(i), GenericSkills.BRAIN));
        }
        out.add(new Entry(FLIGHT_TAKEOFF, DarkMatter.FLIGHT));
        out.add(new Entry(BEETLE_CONTACT_BREAK, DarkMatter.BEETLE));
        out.add(new Entry(BEETLE_REPAIR, DarkMatter.BEETLE));
        out.add(new Entry(BEETLE_STANCE, DarkMatter.BEETLE));
        out.add(new Entry(BEETLE_FOLLOW, DarkMatter.BEETLE));
        for (ElectronMissileTargetKind kind : ElectronMissileTargetKind.values()) {
            out.add(new Entry(beetleTarget(kind), DarkMatter.BEETLE));
        }
        out.add(new Entry(BEETLE_RECALL, DarkMatter.BEETLE));
        out.add(new Entry(DARK_BODY_RESPAWN, DarkMatter.BODY));
        // Each passive toggle is tagged with its own skill, unlike the fixed owners above.
        for (Identifier skill : PassiveSkills.SWITCHABLE) {
            out.add(new Entry(passive(skill), skill));
        }
        out.add(new Entry(REFLECTION_DIRECTION, VecReflection.ID));
        out.add(new Entry(REFLECTION_PVP, VecReflection.ID));
        return List.copyOf(out);
    }

    /// Whether `id` is a known setting.
    public static boolean known(Identifier id) {
        // Rebuilds the whole list on each call and scans it linearly. `set` does not call it; an
        // unlisted id simply falls through to `UNKNOWN_SETTING` there.
        return all().stream().anyMatch(e -> e.id().equals(id));
    }

    /// Set outcome.
    public enum Outcome {
        /**
         * `UNCHANGED` means the value was valid but equal to what is stored, so nothing was
         * written; `NO_DATA` means the player has no ability data; `READ_ONLY` means the data
         * exists but cannot be written.
         */
        CHANGED, UNCHANGED, NO_DATA, READ_ONLY, UNKNOWN_SETTING, INVALID_VALUE,
        /// A passive toggle was refused by its skill's requirement.
        REFUSED_REQUIREMENT, REFUSED_STATE, OVER_BUDGET
    }

    /// Apply `value` to the setting `id` under the owning skill's rules.
    public static Outcome set(ServerPlayer player, Identifier id, String value) {
        // The id groups do not overlap, so the routing order does not change which handler runs.
        // The refusals are ordered differently, though: the safety, beetle, respawn, takeoff and
        // reflection handlers report `NO_DATA` or `READ_ONLY` before looking at the value.
        if (CP_SAFETY.equals(id) || CP_SAFETY_PERCENT.equals(id)
                || FORM_RESERVE.equals(id) || safetyOrderPreset(id) >= 0) {
            return safety(player, id, value);
        }
        if (BEETLE_CONTACT_BREAK.equals(id) || BEETLE_REPAIR.equals(id)
                || BEETLE_STANCE.equals(id) || BEETLE_FOLLOW.equals(id)
                || BEETLE_RECALL.equals(id) || beetleTargetKind(id) != null) {
            return beetle(player, id, value);
        }
        if (DARK_BODY_RESPAWN.equals(id)) {
            return respawn(player, value);
        }
        if (FLIGHT_TAKEOFF.equals(id)) {
            return flightTakeoff(player, value);
        }
        if (REFLECTION_DIRECTION.equals(id) || REFLECTION_PVP.equals(id)) {
            return reflection(player, id, value);
        }
        // Passive, missile and shield settings parse the value before any data lookup, so a bad
        // value is reported as `INVALID_VALUE` even for a player whose data is missing or
        // read-only.
        Identifier passiveSkill = PassiveSkills.skillOfSetting(id);
        if (passiveSkill != null) {
            return passiveMode(player, passiveSkill, value);
        }
        if (MISSILE_AIM.equals(id)) {
            ElectronMissileAimMode mode = ElectronMissileAimMode.parse(value);
            return mode == null ? Outcome.INVALID_VALUE
                    : missile(ElectronMissileSettings.setMode(player, mode).outcome());
        }
        if (SHIELD_MODE.equals(id)) {
            LightShieldMode mode = LightShieldMode.parse(value);
            return mode == null ? Outcome.INVALID_VALUE
                    : shield(LightShieldSettings.set(player, mode).outcome());
        }
        for (ElectronMissileTargetKind kind : ElectronMissileTargetKind.values()) {
            if (missileTarget(kind).equals(id)) {
                // Three-way parse: `on` gives true, `off` gives false, and anything else gives
                // `null`, which is reported as `INVALID_VALUE`.
                Boolean on = ON.equals(value) ? Boolean.TRUE
                        : OFF.equals(value) ? Boolean.FALSE : null;
                return on == null ? Outcome.INVALID_VALUE
                        : missile(ElectronMissileSettings.setTarget(player, kind, on).outcome());
            }
        }
        // Reached for any id not matched above, including ids from other namespaces.
        return Outcome.UNKNOWN_SETTING;
    }

    /// The current value of every known setting, or `null` when the missile or
    /// shield settings or the ability data cannot be read.
    @Nullable
    public static Map<Identifier, String> values(ServerPlayer player) {
        // The two `get` results count as readable only when their outcome is `UNCHANGED`; any
        // other outcome makes the whole map `null` rather than partly filled.
        ElectronMissileSettings.Result missile = ElectronMissileSettings.get(player);
        LightShieldSettings.Result shield = LightShieldSettings.get(player);
        if (missile.outcome() != ElectronMissileSettings.Outcome.UNCHANGED
                || shield.outcome() != LightShieldSettings.Outcome.UNCHANGED) {
            return null;
        }
        LinkedHashMap<Identifier, String> out = new LinkedHashMap<>();
        out.put(MISSILE_AIM, missile.mode().id());
        for (ElectronMissileTargetKind kind : ElectronMissileTargetKind.values()) {
            // Unboxes the map entry for each kind, so the targets map is expected to hold every
            // kind.
            out.put(missileTarget(kind), missile.targets().get(kind) ? ON : OFF);
        }
        out.put(SHIELD_MODE, shield.mode().command());
        // Checked only after the missile and shield entries are filled, but on `null` the partly
        // built map is dropped.
        PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
        if (data == null) {
            return null;
        }
        out.put(CP_SAFETY, data.isCpSafety() ? ON : OFF);
        out.put(CP_SAFETY_PERCENT, Integer.toString(data.getCpSafetyPercent()));
        out.put(FORM_RESERVE, Integer.toString(data.getFormReservePercent()));
        for (int i = 0; i < 4; i++) {
            String code = data.getSafetyOrder(i);
            // An empty stored order is shown as `-`; `safety` turns `-` back into the empty
            // string, so the round trip keeps the stored value.
            out.put(safetyOrder(i), code.isEmpty() ? ORDER_DEFAULT : code);
        }
        out.put(FLIGHT_TAKEOFF, data.isFlightDoubleTap() ? TAKEOFF_DOUBLE : TAKEOFF_HOLD);
        out.put(BEETLE_CONTACT_BREAK, data.isBeetleContactBreak() ? ON : OFF);
        out.put(BEETLE_REPAIR, data.getBeetleRepair().id());
        out.put(BEETLE_STANCE, data.getBeetleStance().id());
        out.put(BEETLE_FOLLOW, Integer.toString(data.getBeetleFollow()));
        for (ElectronMissileTargetKind kind : ElectronMissileTargetKind.values()) {
            out.put(beetleTarget(kind), data.beetleTargets(kind) ? ON : OFF);
        }
        out.put(BEETLE_RECALL, RECALL);
        out.put(DARK_BODY_RESPAWN, data.isDarkBodyRespawn() ? RESPAWN_BODY : RESPAWN_HUMAN);
        for (Identifier skill : PassiveSkills.SWITCHABLE) {
            // Uses the exact strings `passiveMode` accepts.
            out.put(passive(skill), data.isPassiveSkill(skill) ? "passive" : "active");
        }
        out.put(REFLECTION_DIRECTION, data.getReflectionDirection().id());
        out.put(REFLECTION_PVP, data.isReflectionPvp() ? ON : OFF);
        return out;
    }

    /// Dark Matter Beetle preferences and the `recall` verb; only the standard
    /// read-only refusal applies.
    private static Outcome beetle(ServerPlayer player, Identifier id, String value) {
        // Refusals come in a fixed order: no data, then read-only, then an invalid value.
        PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
        if (data == null) {
            return Outcome.NO_DATA;
        }
        if (data.isReadOnly()) {
            return Outcome.READ_ONLY;
        }
        if (BEETLE_CONTACT_BREAK.equals(id)) {
            Boolean on = ON.equals(value) ? Boolean.TRUE
                    : OFF.equals(value) ? Boolean.FALSE : null;
            if (on == null) {
                return Outcome.INVALID_VALUE;
            }
            if (on == data.isBeetleContactBreak()) {
                return Outcome.UNCHANGED;
            }
            data.setBeetleContactBreak(on);
            return Outcome.CHANGED;
        }
        if (BEETLE_REPAIR.equals(id)) {
            DarkMatterBeetles.Repair repair = DarkMatterBeetles.Repair.parse(value);
            if (repair == null) {
                return Outcome.INVALID_VALUE;
            }
            if (repair == data.getBeetleRepair()) {
                return Outcome.UNCHANGED;
            }
            data.setBeetleRepair(repair);
            return Outcome.CHANGED;
        }
        if (BEETLE_STANCE.equals(id)) {
            DarkMatterBeetles.Stance stance = DarkMatterBeetles.Stance.parse(value);
            if (stance == null) {
                return Outcome.INVALID_VALUE;
            }
            if (stance == data.getBeetleStance()) {
                return Outcome.UNCHANGED;
            }
            data.setBeetleStance(stance);
            return Outcome.CHANGED;
        }
        if (BEETLE_FOLLOW.equals(id)) {
            int follow;
            try {
                // `parseInt` accepts forms such as `+4`; the canonical check that follows rejects
                // them, because `+4` parses to 4 and `Integer.toString(4)` is `4`, not `+4`.
                follow = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
                return Outcome.INVALID_VALUE;
            }
            // Canonical value only: "04" is rejected.
            if (!DarkMatterBeetles.validFollow(follow) || !Integer.toString(follow).equals(value)) {
                return Outcome.INVALID_VALUE;
            }
            if (follow == data.getBeetleFollow()) {
                return Outcome.UNCHANGED;
            }
            data.setBeetleFollow(follow);
            return Outcome.CHANGED;
        }
        // After the target kinds, the only id `set` can still route here is `BEETLE_RECALL`, so
        // the value must be the recall verb.
        ElectronMissileTargetKind target = beetleTargetKind(id);
        if (target != null) {
            Boolean on = ON.equals(value) ? Boolean.TRUE
                    : OFF.equals(value) ? Boolean.FALSE : null;
            if (on == null) {
                return Outcome.INVALID_VALUE;
            }
            if (on == data.beetleTargets(target)) {
                return Outcome.UNCHANGED;
            }
            data.setBeetleTarget(target, on);
            return Outcome.CHANGED;
        }
        if (!RECALL.equals(value)) {
            return Outcome.INVALID_VALUE;
        }
        // The recall runs immediately; the outcome reports whether `recallAll` returned true,
        // since nothing is stored to compare with.
        return DarkMatterBeetles.recallAll(player) ? Outcome.CHANGED : Outcome.UNCHANGED;
    }

    /// Takeoff mode; no grant check is made here.
    private static Outcome flightTakeoff(ServerPlayer player, String value) {
        PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
        if (data == null) {
            return Outcome.NO_DATA;
        }
        if (data.isReadOnly()) {
            return Outcome.READ_ONLY;
        }
        // Exact strings only: `double` gives true and `hold` gives false.
        Boolean doubleTap = TAKEOFF_DOUBLE.equals(value) ? Boolean.TRUE
                : TAKEOFF_HOLD.equals(value) ? Boolean.FALSE : null;
        if (doubleTap == null) {
            return Outcome.INVALID_VALUE;
        }
        if (doubleTap == data.isFlightDoubleTap()) {
            return Outcome.UNCHANGED;
        }
        data.setFlightDoubleTap(doubleTap);
        return Outcome.CHANGED;
    }

    /// Vec Reflection preferences: plain server data, with only the standard
    /// read-only refusal.
    private static Outcome reflection(ServerPlayer player, Identifier id, String value) {
        PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
        if (data == null) {
            return Outcome.NO_DATA;
        }
        if (data.isReadOnly()) {
            return Outcome.READ_ONLY;
        }
        if (REFLECTION_DIRECTION.equals(id)) {
            ReflectionDirection direction = ReflectionDirection.parse(value);
            if (direction == null) {
                return Outcome.INVALID_VALUE;
            }
            if (direction == data.getReflectionDirection()) {
                return Outcome.UNCHANGED;
            }
            data.setReflectionDirection(direction);
            return Outcome.CHANGED;
        }
        // `set` routes only the two reflection ids here, so anything other than the direction is
        // the PvP toggle.
        Boolean on = ON.equals(value) ? Boolean.TRUE
                : OFF.equals(value) ? Boolean.FALSE : null;
        if (on == null) {
            return Outcome.INVALID_VALUE;
        }
        if (on == data.isReflectionPvp()) {
            return Outcome.UNCHANGED;
        }
        data.setReflectionPvp(on);
        return Outcome.CHANGED;
    }

    /// Passive/active toggle, delegated to [PassiveSkills#set]; a refusal maps to
    /// `REFUSED_REQUIREMENT`.
    private static Outcome passiveMode(ServerPlayer player, Identifier skill, String value) {
        // Exact lowercase strings only; parsing fails before `PassiveSkills` is called, so an
        // invalid value never reaches it.
        Boolean passive =
                "passive".equals(value) ? Boolean.TRUE : "active".equals(value) ? Boolean.FALSE : null;
        if (passive == null) {
            return Outcome.INVALID_VALUE;
        }
        // The switch has no default, so it must cover every `PassiveSkills` result; a new result
        // there stops compilation until it is mapped here.
        return switch (PassiveSkills.set(player, skill, passive)) {
            case CHANGED -> Outcome.CHANGED;
            case UNCHANGED -> Outcome.UNCHANGED;
            case REFUSED -> Outcome.REFUSED_REQUIREMENT;
            case NO_DATA -> Outcome.NO_DATA;
            case READ_ONLY -> Outcome.READ_ONLY;
        };
    }

    /// Respawn choice: plain server data, with only the read-only refusal.
    private static Outcome respawn(ServerPlayer player, String value) {
        PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
        if (data == null) {
            return Outcome.NO_DATA;
        }
        if (data.isReadOnly()) {
            return Outcome.READ_ONLY;
        }
        Boolean body = RESPAWN_BODY.equals(value) ? Boolean.TRUE
                : RESPAWN_HUMAN.equals(value) ? Boolean.FALSE : null;
        if (body == null) {
            return Outcome.INVALID_VALUE;
        }
        if (body == data.isDarkBodyRespawn()) {
            return Outcome.UNCHANGED;
        }
        data.setDarkBodyRespawn(body);
        return Outcome.CHANGED;
    }

    /// CP-safety values: the toggle, the safety orders, the form reserve
    /// (0-30 %) and the safety threshold (1-95 %).
    private static Outcome safety(ServerPlayer player, Identifier id, String value) {
        // The same refusal order as the other handlers: no data, then read-only, then value
        // checks.
        PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
        if (data == null) {
            return Outcome.NO_DATA;
        }
        if (data.isReadOnly()) {
            return Outcome.READ_ONLY;
        }
        if (CP_SAFETY.equals(id)) {
            Boolean on = ON.equals(value) ? Boolean.TRUE
                    : OFF.equals(value) ? Boolean.FALSE : null;
            if (on == null) {
                return Outcome.INVALID_VALUE;
            }
            if (on == data.isCpSafety()) {
                return Outcome.UNCHANGED;
            }
            data.setCpSafety(on);
            return Outcome.CHANGED;
        }
        int preset = safetyOrderPreset(id);
        if (preset >= 0) {
            // `-` stands for the empty order and is stored as the empty string; any other string
            // must pass `SafetyPriority.valid` as it stands.
            String code = ORDER_DEFAULT.equals(value) ? "" : value;
            if (!SafetyPriority.valid(code)) {
                return Outcome.INVALID_VALUE;
            }
            if (code.equals(data.getSafetyOrder(preset))) {
                return Outcome.UNCHANGED;
            }
            data.setSafetyOrder(preset, code);
            return Outcome.CHANGED;
        }
        int percent;
        try {
            // A single parse serves both percent settings; only the range check differs.
            percent = Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return Outcome.INVALID_VALUE;
        }
        // Canonical value only: "04" is rejected.
        if (!Integer.toString(percent).equals(value)) {
            return Outcome.INVALID_VALUE;
        }
        // The range is inclusive at both ends: `0` and `30` are accepted and `31` is rejected.
        if (FORM_RESERVE.equals(id)) {
            if (percent < 0 || percent > 30) {
                return Outcome.INVALID_VALUE;
            }
            if (percent == data.getFormReservePercent()) {
                return Outcome.UNCHANGED;
            }
            data.setFormReservePercent(percent);
            return Outcome.CHANGED;
        }
        // The only id left is `CP_SAFETY_PERCENT`, so `0` is rejected here although it is valid as
        // a form reserve; `1` and `95` are accepted.
        if (percent < 1 || percent > 95) {
            return Outcome.INVALID_VALUE;
        }
        if (percent == data.getCpSafetyPercent()) {
            return Outcome.UNCHANGED;
        }
        data.setCpSafetyPercent(percent);
        return Outcome.CHANGED;
    }

    /**
     * Maps missile outcomes one-to-one; the switch has no default, so a new constant in the
     * missile enum stops compilation until it is mapped here.
     */
    private static Outcome missile(ElectronMissileSettings.Outcome outcome) {
        return switch (outcome) {
            case CHANGED -> Outcome.CHANGED;
            case UNCHANGED -> Outcome.UNCHANGED;
            case NO_DATA -> Outcome.NO_DATA;
            case READ_ONLY -> Outcome.READ_ONLY;
        };
    }

    /**
     * Same one-to-one mapping for Light Shield outcomes, with the same compile-time check for full
     * coverage.
     */
    private static Outcome shield(LightShieldSettings.Outcome outcome) {
        return switch (outcome) {
            case CHANGED -> Outcome.CHANGED;
            case UNCHANGED -> Outcome.UNCHANGED;
            case NO_DATA -> Outcome.NO_DATA;
            case READ_ONLY -> Outcome.READ_ONLY;
        };
    }

    /**
     * Every id here uses the `academy` namespace, so an id from another namespace never matches
     * and `set` reports `UNKNOWN_SETTING`.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("academy", path);
    }
}
