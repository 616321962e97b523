package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.VectorAnalysisSync;
import io.github.belleto.reacademycraft.skill.VectorAnalysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Styling logic for the analysis readout over a {@link VectorAnalysisSync.Entry} snapshot: mode choice,
 * entry filtering/ordering, percent/bar math, line budget, and the selected-key codec.
 */
public final class AnalysisHudStyle {
    /** Most keys the selection keeps. */
    public static final int MAX_SELECTED = 64;

    /** Longest key the selection keeps; longer keys are dropped. */
    public static final int MAX_KEY_LENGTH = 256;

    private AnalysisHudStyle() {}

    /**
     * How the readout is profiled. The chosen option's {@link #id()} is its stored form.
     */
    public enum Mode {
        /** Only the keys the player selected; the default. */
        SELECTED("selected"),
        /** Every analyzed entry. */
        ALL("all"),
        /** Hides the readout entirely. */
        OFF("off");

        private final String id;

        Mode(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /** The {@code academy.ability_settings.analysis.mode.<id>} translation key. */
        public String translation() {
            return "academy.ability_settings.analysis.mode." + id;
        }

        /** Parses a mode id back to a {@link Mode}, falling back to {@link #SELECTED} for a null/unknown id. */
        public static Mode parse(@Nullable String id) {
            for (Mode mode : values()) {
                // The constant's id is the receiver, so a null id matches nothing and falls
                // through to SELECTED.
                if (mode.id.equals(id)) {
                    return mode;
                }
            }
            return SELECTED;
        }
    }

    // ---- entry ordering -------------------------------------------------------------------------------

    /**
     * Rank of a key's kind: dark_matter first, then per-ability, magic, bypass, per-tag, per-type, and
     * everything else last. Ties are broken by key in {@link #sorted}.
     */
    public static int kindOrder(String key) {
        // Only the bare key or the "dark_matter/" prefix match; "dark_matterx" ranks 6.
        if (key.equals("dark_matter") || key.startsWith("dark_matter/")) {
            return 0;
        }
        if (key.startsWith("ability/")) {
            return 1;
        }
        if (key.equals("magic")) {
            return 2;
        }
        if (key.equals("bypass")) {
            return 3;
        }
        if (key.startsWith("tag/")) {
            return 4;
        }
        if (key.startsWith("type/")) {
            return 5;
        }
        return 6;
    }

    /** The entries sorted by {@link #kindOrder} then key. */
    public static List<VectorAnalysisSync.Entry> sorted(Collection<VectorAnalysisSync.Entry> entries) {
        // Sorts a copy, so an unmodifiable input such as the toList() result in shown() works.
        List<VectorAnalysisSync.Entry> out = new ArrayList<>(entries);
        // Breaking ties by key makes the order independent of the input collection's order.
        out.sort(Comparator.comparingInt((VectorAnalysisSync.Entry e) -> kindOrder(e.key()))
                .thenComparing(VectorAnalysisSync.Entry::key));
        return out;
    }

    /**
     * The entries to actually render, given the active {@link Mode} and the selected key set:
     * {@code SELECTED} keeps only the entries the user picked, {@code ALL} keeps everything, and {@code OFF}
     * renders nothing. Ordered like {@link #sorted}.
     */
    public static List<VectorAnalysisSync.Entry> shown(Mode mode, Collection<VectorAnalysisSync.Entry> entries,
            Set<String> selected) {
        return switch (mode) {
            case SELECTED -> sorted(entries.stream().filter(entry -> selected.contains(entry.key())).toList());
            case ALL -> sorted(entries);
            case OFF -> List.of();
        };
    }

    // ---- percent / bar geometry ----------------------------------------------------------------------

    /**
     * Renders a fill 0–1 as a 0–100% label: a positive fill is capped at 99% until it's actually
     * {@link VectorAnalysis#full full}, so 100% is reserved for a genuinely full bar.
     */
    public static String percent(float fill) {
        // Written as a negated comparison so NaN, zero and negatives all read "0%".
        if (!(fill > 0.0F)) {
            return "0%";
        }
        if (VectorAnalysis.full(fill)) {
            return "100%";
        }
        // Floor, not round: 0.995 reads 99%. The min keeps any fill that full() rejects below
        // 100%, even one at or above 1.0.
        return Math.min(99, (int) Math.floor(fill * 100.0F)) + "%";
    }

    /** Sanitizes a fill: clamps to 0..1, NaN → 0. */
    public static float fill(float fill) {
        // The explicit NaN check is needed because Math.max and Math.min pass NaN through.
        return Float.isNaN(fill) ? 0.0F : Math.max(0.0F, Math.min(1.0F, fill));
    }

    // ---- selected-key codec --------------------------------------------------------------------------

    /** Parses the stored selection: splits on commas, trims, drops blanks,
     * bounds key length and count. Order-preserving and de-duplicated. */
    public static Set<String> decode(@Nullable String csv) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        if (csv == null) {
            return out;
        }
        for (String part : csv.split(",")) {
            String key = part.trim();
            // Over-long keys are dropped, not truncated.
            if (key.isEmpty() || key.length() > MAX_KEY_LENGTH) {
                continue;
            }
            out.add(key);
            // Duplicates don't grow the set, so the cap counts distinct keys only.
            if (out.size() >= MAX_SELECTED) {
                break;
            }
        }
        return out;
    }

    /** Serializes selected keys to a single comma-separated string, preserving order and de-duplicating.
     * Keys that are blank, too long, contain commas or have surrounding whitespace are skipped. */
    public static String encode(Collection<String> keys) {
        List<String> out = new ArrayList<>();
        for (String raw : keys) {
            // These checks match what decode accepts: a comma would split the key and surrounding
            // whitespace would be trimmed. Encoded keys therefore decode back unchanged.
            if (raw == null || raw.isEmpty() || raw.length() > MAX_KEY_LENGTH || raw.contains(",") || !raw.equals(raw.trim())) {
                continue;
            }
            if (!out.contains(raw)) {
                out.add(raw);
                if (out.size() >= MAX_SELECTED) {
                    break;
                }
            }
        }
        return String.join(",", out);
    }

    /**
     * Returns the selected set with {@code key} toggled. A key already selected is removed; an unselected key
     * is added (ignoring blanks and stopping at {@link #MAX_SELECTED}, like {@link #decode}).
     */
    public static Set<String> toggle(Set<String> selected, String key) {
        LinkedHashSet<String> out = new LinkedHashSet<>(selected);
        // Removal is tried first, so a selected key can still be removed at the cap. Adding
        // happens only when nothing was removed.
        if (!out.remove(key) && out.size() < MAX_SELECTED && key != null && !key.isEmpty()) {
            out.add(key);
        }
        return out;
    }

    // ---- dotted-leader line budget -------------------------------------------------------------------

    /**
     * How many of {@code total} lines fit in {@code room} pixels at a {@code lineHeight} stride: all of them
     * if they fit, otherwise the whole strides that fit less one (kept when only one fits).
     * {@code 0} when {@code total} or the room can't hold a whole line.
     */
    public static int linesFor(int total, float room, float lineHeight) {
        // A non-positive lineHeight would make the division below meaningless, so it returns 0
        // first.
        if (total <= 0 || lineHeight <= 0 || room < lineHeight) {
            return 0;
        }
        int fit = (int) Math.floor(room / lineHeight);
        // One stride is left free only when lines overflow. Room 50 at height 10 gives fit 5:
        // total 5 shows 5, total 8 shows 4, and a fit of 1 still shows 1.
        return total <= fit ? total : (fit <= 1 ? fit : fit - 1);
    }
}
