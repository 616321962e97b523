package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.world.NbtCompat;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * The Heaven's Wrath configuration.
 *
 * <p>Holds the per-target effect choices, the phenomenon switches, frequencies and target masks,
 * and the explicit per-player modes. Changes arrive as {@code key=value} patches through
 * {@link #apply}; {@link #save}/{@link #load} write and read it as NBT.</p>
 *
 * <h2>Limits</h2>
 * <ul>
 *   <li>{@code players} is hard-capped at {@value #MAX_PLAYERS} entries.</li>
 * </ul>
 *
 * <h2>Granularity</h2>
 * {@code effect.{target}.{pair}} takes boon/bane/off (an exclusive radio on one side).
 * {@code phen.<phenomenon>.target.<target>} is a multi-select; the phenomenon's default targets
 * are preset but freely OFF-able, and DARK alone starts with no targets.
 *
 * <p>PlayerMode auto is the fallback for players without an explicit entry, so {@code players}
 * stores only actual settings.</p>
 */
public final class HeavenSettings {

    /** Hard cap on stored per-player settings. */
    public static final int MAX_PLAYERS = 64;

    // ------------------------------------------------------------------
    // Enums (fixed order = stable target bits).
    // ------------------------------------------------------------------

    /** The six targets of the skill. */
    public enum Target {
        SELF("self"),
        BEETLE("beetle"),
        ALLY("ally"),
        OTHER("other"),
        HOSTILE("hostile"),
        NEUTRAL("neutral");

        private final String id;

        Target(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /** Bit in {@link #targets} mask. */
        public int bit() {
            return 1 << ordinal();
        }

        public static @Nullable Target parse(String id) {
            for (Target t : values()) {
                if (t.id.equals(id)) {
                    return t;
                }
            }
            return null;
        }
    }

    /** The five paired effects. */
    public enum Pair {
        ATTACK("attack"),
        DEFENSE("defense"),
        MOVE("move"),
        TEMPO("tempo"),
        LIFE("life");

        private final String id;

        Pair(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        public static @Nullable Pair parse(String id) {
            for (Pair e : values()) {
                if (e.id.equals(id)) {
                    return e;
                }
            }
            return null;
        }
    }

    /** A pair's state: nothing / boon side / bane side. */
    public enum Choice {
        OFF("off"),
        BOON("boon"),
        BANE("bane");

        private final String id;

        Choice(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        public static @Nullable Choice parse(String id) {
            for (Choice c : values()) {
                if (c.id.equals(id)) {
                    return c;
                }
            }
            return null;
        }
    }

    /**
     * The ten concrete effects = five pairs × two sides (BOON attack defense move tempo life,
     * BANE attack defense move tempo life), each with its value range.
     */
    public enum Effect {
        ATTACK_UP(Pair.ATTACK, Choice.BOON, 0.1F, 0.4F),
        DEFENSE_UP(Pair.DEFENSE, Choice.BOON, 0.1F, 0.3F),
        MOVE_UP(Pair.MOVE, Choice.BOON, 0.1F, 0.3F),
        HASTE(Pair.TEMPO, Choice.BOON, 0.1F, 0.3F),
        REGEN(Pair.LIFE, Choice.BOON, 1.0F, 3.0F),
        ATTACK_DOWN(Pair.ATTACK, Choice.BANE, 0.1F, 0.4F),
        DEFENSE_DOWN(Pair.DEFENSE, Choice.BANE, 0.1F, 0.4F),
        MOVE_DOWN(Pair.MOVE, Choice.BANE, 0.15F, 0.45F),
        DELAY(Pair.TEMPO, Choice.BANE, 0.1F, 0.4F),
        DOT(Pair.LIFE, Choice.BANE, 2.0F, 6.0F);

        private final Pair pair;
        private final Choice side;
        private final float from;
        private final float to;

        Effect(Pair pair, Choice side, float from, float to) {
            this.pair = pair;
            this.side = side;
            this.from = from;
            this.to = to;
        }

        public Pair pair() {
            return pair;
        }

        public Choice side() {
            return side;
        }

        public boolean harmful() {
            return side == Choice.BANE;
        }

        /** The value at progress {@code p}. */
        public float value(float p) {
            return ArcGen.lerp(from, to, p);
        }

        /**
         * Only BOON and BANE have effects. Passing Choice.OFF, or any pair/side without an entry,
         * throws.
         */
        public static Effect of(Pair pair, Choice side) {
            for (Effect e : values()) {
                if (e.pair == pair && e.side == side) {
                    return e;
                }
            }
            throw new IllegalArgumentException(pair + "/" + side);
        }
    }

    /** The phenomenon frames and their draw weights. */
    public enum Frame {
        STATUS(35),
        GLOW(35),
        LIGHTNING(20),
        MUTATION(10);

        private final int weight;

        Frame(int weight) {
            this.weight = weight;
        }

        public int weight() {
            return weight;
        }
    }

    /** Selectable phenomenon types, each belonging to one frame. */
    public enum Phenomenon {
        BURN("burn", Frame.STATUS, 2.0F, 4.0F),
        POISON("poison", Frame.STATUS, 1.0F, 3.0F),
        WITHER("wither", Frame.STATUS, 2.0F, 4.0F),
        SLOW("slow", Frame.STATUS, 0.20F, 0.60F),
        WEAK("weak", Frame.STATUS, 0.20F, 0.50F),
        /**
         * A 0..0 range makes value() return the same endpoint at every progress.
         */
        DARK("dark", Frame.STATUS, 0F, 0F),
        FLOAT("float", Frame.STATUS, 1.0F, 2.0F),
        GLOW("glow", Frame.GLOW, 0F, 0F),
        LIGHTNING("lightning", Frame.LIGHTNING, 8.0F, 16.0F),
        MUTATION("mutation", Frame.MUTATION, 0F, 0F);

        private final String id;
        private final Frame frame;
        private final float from;
        private final float to;

        Phenomenon(String id, Frame frame, float from, float to) {
            this.id = id;
            this.frame = frame;
            this.from = from;
            this.to = to;
        }

        public String id() {
            return id;
        }

        public Frame frame() {
            return frame;
        }

        public float value(float p) {
            return ArcGen.lerp(from, to, p);
        }

        /** Every phenomenon but {@link #GLOW} is harmful. */
        public boolean harmful() {
            return this != GLOW;
        }

        public static @Nullable Phenomenon parse(String id) {
            for (Phenomenon p : values()) {
                if (p.id.equals(id)) {
                    return p;
                }
            }
            return null;
        }
    }

    /** Frequency preset: low/std/high = interval 2/1/0.5. */
    public enum Frequency {
        LOW("low", 2.0F),
        STANDARD("std", 1.0F),
        HIGH("high", 0.5F);

        private final String id;
        private final float interval;

        Frequency(String id, float interval) {
            this.id = id;
            this.interval = interval;
        }

        public String id() {
            return id;
        }

        /** The interval of this preset. */
        public float interval() {
            return interval;
        }

        public static @Nullable Frequency parse(String id) {
            for (Frequency f : values()) {
                if (f.id.equals(id)) {
                    return f;
                }
            }
            return null;
        }
    }

    /** A player's mode: auto (no explicit entry), ally or exclude. */
    public enum PlayerMode {
        AUTO("auto"),
        ALLY("ally"),
        EXCLUDE("exclude");

        private final String id;

        PlayerMode(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        public static @Nullable PlayerMode parse(String id) {
            for (PlayerMode m : values()) {
                if (m.id.equals(id)) {
                    return m;
                }
            }
            return null;
        }
    }

    /** A per-player explicit setting (name cached for display). */
    public record PlayerEntry(PlayerMode mode, String name) {}

    // ------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------

    private static final String EFFECTS = "effects";
    private static final String PHENOMENA = "phenomena";
    private static final String STATUS_FREQ = "statusFreq";
    private static final String PLAYERS = "players";

    /** [target.ordinal][pair.ordinal] — the exclusive radio table. */
    private final Choice[][] choices = new Choice[Target.values().length][Pair.values().length];

    private final boolean[] phenomenonOn = new boolean[Phenomenon.values().length];
    private final Frequency[] frequency = new Frequency[Phenomenon.values().length];
    private final int[] targets = new int[Phenomenon.values().length];
    private Frequency statusFrame = Frequency.STANDARD;
    private final Map<UUID, PlayerEntry> players = new LinkedHashMap<>();

    /** Fresh defaults: beetle attack boon, hostile move bane; every phenomenon on at standard frequency. */
    public HeavenSettings() {
        for (Target t : Target.values()) {
            for (Pair e : Pair.values()) {
                choices[t.ordinal()][e.ordinal()] = defaultChoice(t, e);
            }
        }
        for (Phenomenon p : Phenomenon.values()) {
            phenomenonOn[p.ordinal()] = true;
            frequency[p.ordinal()] = Frequency.STANDARD;
            targets[p.ordinal()] = defaultTargets(p);
        }
    }

    /** The default choice for a target and pair. */
    private static Choice defaultChoice(Target t, Pair e) {
        if (t == Target.BEETLE && e == Pair.ATTACK) {
            return Choice.BOON;
        }
        if (t == Target.HOSTILE && e == Pair.MOVE) {
            return Choice.BANE;
        }
        return Choice.OFF;
    }

    /** DARK starts with no targets; everything else targets hostiles. */
    private static int defaultTargets(Phenomenon p) {
        // HOSTILE is allowed for every phenomenon but DARK, so these defaults always pass
        // allowed().
        return p == Phenomenon.DARK ? 0 : Target.HOSTILE.bit();
    }

    // ------------------------------------------------------------------
    // Queries
    // ------------------------------------------------------------------

    public Choice choice(Target t, Pair e) {
        return choices[t.ordinal()][e.ordinal()];
    }

    /** Is {@code effect} selected for {@code target}? */
    public boolean effectOn(Target t, Effect effect) {
        return choice(t, effect.pair()) == effect.side();
    }

    /** Is {@code effect} selected for ANY target? */
    public boolean effectSelected(Effect effect) {
        for (Target t : Target.values()) {
            if (effectOn(t, effect)) {
                return true;
            }
        }
        return false;
    }

    public boolean phenomenonOn(Phenomenon p) {
        return phenomenonOn[p.ordinal()];
    }

    public Frequency frequency(Phenomenon p) {
        return frequency[p.ordinal()];
    }

    public Frequency statusFrameFrequency() {
        return statusFrame;
    }

    public boolean targets(Phenomenon p, Target t) {
        return (targets[p.ordinal()] & t.bit()) != 0;
    }

    /** Both switches: the phenomenon is on AND the target is selected. */
    public boolean enabled(Phenomenon p, Target t) {
        return phenomenonOn(p) && targets(p, t);
    }

    /** A frame's frequency: the shared status setting, or the frame's own phenomenon setting. */
    public Frequency frameFrequency(Frame frame) {
        // All STATUS-frame phenomena share the single statusFrame setting. Their own
        // per-phenomenon frequency entries are not consulted here.
        return switch (frame) {
            case STATUS -> statusFrame;
            case GLOW -> frequency(Phenomenon.GLOW);
            case LIGHTNING -> frequency(Phenomenon.LIGHTNING);
            case MUTATION -> frequency(Phenomenon.MUTATION);
        };
    }

    public PlayerMode playerMode(UUID player) {
        PlayerEntry entry = players.get(player);
        // A missing entry reads as AUTO, so AUTO is never stored.
        return entry == null ? PlayerMode.AUTO : entry.mode();
    }

    /** Explicit settings only, insertion order — never longer than {@value #MAX_PLAYERS}. */
    public Map<UUID, PlayerEntry> players() {
        // This is a read-only view, not a copy, so later setPlayer calls show through it.
        return Collections.unmodifiableMap(players);
    }

    // ------------------------------------------------------------------
    // Validity (beetle never takes bane; dark targets self/ally/other;
    // mutation never targets self or beetle)
    // ------------------------------------------------------------------

    public static boolean allowed(Target t, Pair e, Choice c) {
        return t != Target.BEETLE || c != Choice.BANE;
    }

    public static boolean allowed(Phenomenon p, Target t) {
        if (p == Phenomenon.DARK) {
            return t == Target.SELF || t == Target.ALLY || t == Target.OTHER;
        }
        if (p == Phenomenon.MUTATION) {
            return t != Target.SELF && t != Target.BEETLE;
        }
        // For every other phenomenon the beetle is refused only the harmful ones, which here
        // leaves GLOW as the only one allowed.
        return t != Target.BEETLE || !p.harmful(); // beetle takes nothing harmful
    }

    // ------------------------------------------------------------------
    // Mutation — every method is a no-op on invalid input and returns TRUE only when it
    // changed something.
    // ------------------------------------------------------------------

    public boolean setChoice(Target t, Pair e, Choice c) {
        if (!allowed(t, e, c) || choice(t, e) == c) {
            return false;
        }
        choices[t.ordinal()][e.ordinal()] = c;
        return true;
    }

    public boolean setPhenomenon(Phenomenon p, boolean on) {
        if (phenomenonOn(p) == on) {
            return false;
        }
        phenomenonOn[p.ordinal()] = on;
        return true;
    }

    public boolean setFrequency(Phenomenon p, Frequency f) {
        if (frequency(p) == f) {
            return false;
        }
        frequency[p.ordinal()] = f;
        return true;
    }

    public boolean setStatusFrameFrequency(Frequency f) {
        if (statusFrame == f) {
            return false;
        }
        statusFrame = f;
        return true;
    }

    public boolean setTarget(Phenomenon p, Target t, boolean on) {
        // Only turning a target on is checked against allowed(); turning one off is always
        // accepted if it is currently set.
        if (targets(p, t) == on || (on && !allowed(p, t))) {
            return false; // already in that state, or an invalid one
        }
        // XOR is enough because the guard above guarantees the bit differs from the wanted state,
        // so flipping it sets or clears exactly one target. Clearing is never blocked by
        // allowed(), so a disallowed target can always be turned off.
        targets[p.ordinal()] ^= t.bit();
        return true;
    }

    /** Set a player setting: {@code AUTO} removes the explicit entry; non-AUTO respects the cap. */
    public boolean setPlayer(UUID player, PlayerMode mode, String name) {
        if (mode == PlayerMode.AUTO) {
            return players.remove(player) != null;
        }
        // Changing an existing player's mode is allowed even at the cap, because it does not add
        // an entry. LinkedHashMap keeps the original insertion position when a key is replaced.
        PlayerEntry old = players.get(player);
        // With the mode unchanged the call returns false and the cached name is not updated.
        if (old != null && old.mode() == mode) {
            return false; // already in that state
        }
        if (old == null && players.size() >= MAX_PLAYERS) {
            return false;
        }
        // Cached names are cut to 16 characters, e.g. a 20-character name keeps its first 16.
        players.put(player, new PlayerEntry(mode, name.length() > 16 ? name.substring(0, 16) : name));
        return true;
    }

    // ------------------------------------------------------------------
    // kv contract (one patch per change):
    //
    //   effect.<target>.<pair>         = off | boon | bane   (radio)
    //   phen.<phenomenon>.on           = on | off
    //   phen.<phenomenon>.freq         = low | std | high
    //   phen.<phenomenon>.target.<t>   = on | off
    //   frame.status.freq              = low | std | high
    //
    // Returns whether anything changed.
    // ------------------------------------------------------------------

    public static final String KEY_EFFECT = "effect.";
    public static final String KEY_PHENOMENON = "phen.";
    public static final String KEY_STATUS_FRAME = "frame.status.freq";
    public static final String KEY_PLAYER = "player.";

    public boolean apply(String key, String value) {
        // This is an exact key, so it is tested before splitting. Any other three-part key outside
        // effect./phen. falls through to false.
        if (KEY_STATUS_FRAME.equals(key)) {
            Frequency f = Frequency.parse(value);
            return f != null && setStatusFrameFrequency(f);
        }
        // Keys are matched by exact part count: effect.{target}.{pair} = 3.
        String[] seg = key.split("\\.");
        if (key.startsWith(KEY_EFFECT) && seg.length == 3) {
            Target t = Target.parse(seg[1]);
            Pair e = Pair.parse(seg[2]);
            Choice c = Choice.parse(value);
            return t != null && e != null && c != null && setChoice(t, e, c);
        }
        if (key.startsWith(KEY_PHENOMENON)
                && seg.length >= 3) {
            Phenomenon p = Phenomenon.parse(seg[1]);
            if (p == null) {
                return false;
            }
            // bool is null for any value other than on/off. The on and target branches then reject
            // the patch, while freq ignores bool.
            Boolean bool = "on".equals(value) ? Boolean.TRUE : "off".equals(value) ? Boolean.FALSE : null;
            if (seg.length == 3 && "on".equals(seg[2])) {
                return bool != null && setPhenomenon(p, bool);
            }
            if (seg.length == 3 && "freq".equals(seg[2])) {
                Frequency f = Frequency.parse(value);
                return f != null && setFrequency(p, f);
            }
            if (seg.length == 4 && "target".equals(seg[2])) {
                Target t = Target.parse(seg[3]);
                return t != null && bool != null && setTarget(p, t, bool);
            }
        }
        return false;
    }

    // ------------------------------------------------------------------
    // NBT
    // ------------------------------------------------------------------

    /** Structured NBT; only values that differ from the defaults are written. */
    public CompoundTag save() {
        CompoundTag root = new CompoundTag();

        CompoundTag eff = new CompoundTag();
        for (Target t : Target.values()) {
            CompoundTag row = new CompoundTag();
            for (Pair e : Pair.values()) {
                if (choice(t, e) != defaultChoice(t, e)) {
                    row.putString(e.id(), choice(t, e).id());
                }
            }
            if (!row.isEmpty()) {
                eff.put(t.id(), row);
            }
        }
        if (!eff.isEmpty()) {
            root.put(EFFECTS, eff);
        }

        CompoundTag phen = new CompoundTag();
        for (Phenomenon p : Phenomenon.values()) {
            CompoundTag row = new CompoundTag();
            if (!phenomenonOn(p)) {
                row.putBoolean("on", false);
            }
            if (frequency(p) != Frequency.STANDARD) {
                row.putString("freq", frequency(p).id());
            }
            if (targets[p.ordinal()] != defaultTargets(p)) {
                row.putInt("targets", targets[p.ordinal()]);
            }
            if (!row.isEmpty()) {
                phen.put(p.id(), row);
            }
        }
        if (!phen.isEmpty()) {
            root.put(PHENOMENA, phen);
        }

        if (statusFrame != Frequency.STANDARD) {
            root.putString(STATUS_FREQ, statusFrame.id());
        }

        if (!players.isEmpty()) {
            ListTag list = new ListTag();
            players.forEach((id, entry) -> {
                CompoundTag row = new CompoundTag();
                row.store("id", UUIDUtil.CODEC, id);
                row.putString("mode", entry.mode().id());
                row.putString("name", entry.name());
                list.add(row);
            });
            root.put(PLAYERS, list);
        }
        return root;
    }

    public static HeavenSettings load(CompoundTag tag) {
        HeavenSettings s = new HeavenSettings();
        CompoundTag eff = tag.getCompoundOrEmpty(EFFECTS);
        for (Target t : Target.values()) {
            CompoundTag row = eff.getCompoundOrEmpty(t.id());
            for (Pair e : Pair.values()) {
                Choice c = Choice.parse(row.getStringOr(e.id(), ""));
                // A stored choice that allowed() rejects, such as BANE on the beetle, is ignored
                // and leaves the default in place.
                if (c != null && allowed(t, e, c)) {
                    s.choices[t.ordinal()][e.ordinal()] = c;
                }
            }
        }
        CompoundTag phen = tag.getCompoundOrEmpty(PHENOMENA);
        for (Phenomenon p : Phenomenon.values()) {
            CompoundTag row = phen.getCompoundOrEmpty(p.id());
            // "on" is only ever saved as false, so its presence decides the value. Rows without
            // the key keep the default of true.
            if (NbtCompat.contains(row, "on", net.minecraft.nbt.Tag.TAG_BYTE)) {
                s.phenomenonOn[p.ordinal()] = row.getBooleanOr("on", false);
            }
            Frequency f = Frequency.parse(row.getStringOr("freq", ""));
            if (f != null) {
                s.frequency[p.ordinal()] = f;
            }
            // The stored mask is rebuilt bit by bit through allowed(). Bits that are disallowed
            // for this phenomenon, or lie above the six targets, are dropped rather than trusted.
            // For example, 0b10 on DARK (BEETLE) loads as 0.
            if (NbtCompat.contains(row, "targets", net.minecraft.nbt.Tag.TAG_INT)) {
                int mask = 0;
                for (Target t : Target.values()) {
                    if ((row.getIntOr("targets", 0) & t.bit()) != 0 && allowed(p, t)) {
                        mask |= t.bit();
                    }
                }
                s.targets[p.ordinal()] = mask;
            }
        }
        Frequency sf = Frequency.parse(tag.getStringOr(STATUS_FREQ, ""));
        if (sf != null) {
            s.statusFrame = sf;
        }
        ListTag list = tag.getListOrEmpty(PLAYERS);
        // At most the first MAX_PLAYERS rows are read. Rows skipped for a bad id or mode still
        // count toward that limit, and AUTO rows are never stored, because AUTO means "no entry".
        for (int i = 0; i < Math.min(MAX_PLAYERS, list.size()); i++) {
            CompoundTag row = list.getCompoundOrEmpty(i);
            PlayerMode mode = PlayerMode.parse(row.getStringOr("mode", ""));
            Optional<UUID> id = row.read("id", UUIDUtil.CODEC);
            if (id.isPresent() && mode != null && mode != PlayerMode.AUTO) {
                s.players.put(id.get(), new PlayerEntry(mode, row.getStringOr("name", "")));
            }
        }
        return s;
    }

    /** The frame weights as a map. */
    public static Map<Frame, Integer> weights() {
        EnumMap<Frame, Integer> m = new EnumMap<>(Frame.class);
        for (Frame f : Frame.values()) {
            m.put(f, f.weight());
        }
        return m;
    }
}
