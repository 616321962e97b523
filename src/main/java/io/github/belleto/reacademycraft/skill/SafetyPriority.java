package io.github.belleto.reacademycraft.skill;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** Priority order of protective skills, stored as a compact code string. */
public final class SafetyPriority {
    private SafetyPriority() {}

    public enum Group { FLIGHT, DEFENSE, OTHER }

    /** Skills that can be ordered; a skill's index here is its code character. */
    public static final List<Identifier> CATALOGUE = List.of(
            VecDeviation.ID, VecReflection.ID, LightShield.ID, DarkMatter.GUARD,
            DarkMatter.FLIGHT, StormWing.ID, JetEngine.ID, BodyIntensify.ID,
            ElectronMissile.ID, Flashing.ID, DarkMatter.RAY, DarkMatter.HEAVEN);

    public static Group group(@Nullable Identifier skill) {
        if (VecDeviation.ID.equals(skill) || VecReflection.ID.equals(skill)
                || LightShield.ID.equals(skill) || DarkMatter.GUARD.equals(skill)) {
            return Group.DEFENSE;
        }
        if (DarkMatter.FLIGHT.equals(skill) || StormWing.ID.equals(skill) || JetEngine.ID.equals(skill)) {
            return Group.FLIGHT;
        }
        return Group.OTHER;
    }

    /** Flight first, then defense, then everything else; sorted by id within a group. */
    public static final List<Identifier> DEFAULTS = CATALOGUE.stream()
            .sorted(Comparator.comparing((Identifier s) -> group(s).ordinal()).thenComparing(Identifier::toString))
            .toList();

    public static char code(Identifier skill) {
        int index = CATALOGUE.indexOf(skill);
        // '\0' marks a skill that is not in the catalogue. forDigit yields lowercase, so index 10
        // becomes 'a' and index 11 becomes 'b'.
        return index < 0 ? '\0' : Character.forDigit(index, 36);
    }

    /** Each known skill once, as its catalogue index in radix 36. */
    public static String encode(List<Identifier> order) {
        StringBuilder out = new StringBuilder();
        for (Identifier skill : order) {
            char c = code(skill);
            // Unknown skills and later duplicates are dropped, and the first occurrence keeps its
            // place.
            if (c != '\0' && out.indexOf(String.valueOf(c)) < 0) out.append(c);
        }
        return out.toString();
    }

    /**
     * Strictly parses a code; null on any invalid, uppercase or repeated character.
     * Empty is permitted because it is the all-default order.
     */
    @Nullable
    public static List<Identifier> decode(@Nullable String code) {
        if (code == null) return null;
        ArrayList<Identifier> out = new ArrayList<>();
        for (int i = 0; i < code.length(); i++) {
            int index = Character.digit(code.charAt(i), 36);
            // Character.digit accepts 'A' as 10 as well, so uppercase is refused to give each
            // skill a single spelling.
            if (index < 0 || index >= CATALOGUE.size() || Character.isUpperCase(code.charAt(i))) return null;
            Identifier skill = CATALOGUE.get(index);
            if (out.contains(skill)) return null;
            out.add(skill);
        }
        return out;
    }

    /** Non-null, at most 16 characters and decodable. */
    public static boolean valid(@Nullable String code) {
        // Because decode refuses repeats, a valid code is at most as long as the catalogue (12
        // now). The 16 limit only binds if the catalogue grows past 16.
        return code != null && code.length() <= 16 && decode(code) != null;
    }

    /** A stored prefix wins and every other known skill follows in the default order. */
    public static List<Identifier> resolve(@Nullable String code) {
        List<Identifier> head = decode(code);
        // A null or invalid code behaves like an empty one and gives the plain default order.
        ArrayList<Identifier> out = new ArrayList<>(head == null ? List.of() : head);
        for (Identifier skill : DEFAULTS) if (!out.contains(skill)) out.add(skill);
        return List.copyOf(out);
    }

    /** Unknown skills rank at the end of the list. */
    public static int rank(List<Identifier> resolved, Identifier skill) {
        int index = resolved.indexOf(skill);
        // Returning size puts unknown skills after every known one when sorting by rank.
        return index < 0 ? resolved.size() : index;
    }

    /** Learned skills of the given category, in priority order. */
    public static List<Identifier> candidates(@Nullable Identifier category, Predicate<Identifier> learned, @Nullable String code) {
        ArrayList<Identifier> out = new ArrayList<>();
        if (category == null) return out;
        for (Identifier skill : resolve(code)) {
            if (category.equals(AbilitySettingsVisibility.categoryOf(skill)) && learned.test(skill)) out.add(skill);
        }
        return out;
    }

    /** Swaps two adjacent shown entries; a tail that matches the default order is left out of the code. */
    @Nullable
    public static String move(@Nullable String code, List<Identifier> shown, int index, int dir) {
        int other = index + dir;
        // Moving past either end of the shown list is refused with null.
        if (index < 0 || index >= shown.size() || other < 0 || other >= shown.size()) return null;
        ArrayList<Identifier> all = new ArrayList<>(resolve(code));
        int a = all.indexOf(shown.get(index));
        int b = all.indexOf(shown.get(other));
        if (a < 0 || b < 0) return null;
        // The swap happens in the full order, so skills between the two positions that are not
        // shown keep their places.
        all.set(a, shown.get(other));
        all.set(b, shown.get(index));
        int keep = all.size();
        while (keep > 0 && all.subList(keep - 1, all.size()).equals(tailDefaults(all.subList(0, keep - 1)))) keep--;
        return encode(all.subList(0, keep));
    }

    /** Default-ordered skills that are not in the head. */
    private static List<Identifier> tailDefaults(List<Identifier> head) {
        ArrayList<Identifier> out = new ArrayList<>();
        for (Identifier skill : DEFAULTS) if (!head.contains(skill)) out.add(skill);
        return out;
    }
}
