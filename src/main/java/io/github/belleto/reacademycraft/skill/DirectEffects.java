/*
 * Keeps a per-entity list of timed or bound effect entries in the entity's persistent data under
 * KEY. It turns those entries into transient attribute modifiers, jump and fall changes,
 * regeneration healing and resistance damage reduction. Each mutation reads the list with entries,
 * rebuilds it, writes it back with write and then calls refresh. Refresh recomputes the three
 * modifiers from the highest amplifier per kind and, for server players, may send the list to the
 * client. A per-tick handler counts durations down, player events copy, prune or resync the list,
 * and a command hook mirrors /effect clear.
 */
package io.github.belleto.reacademycraft.skill;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.belleto.reacademycraft.event.AcademyLivingHurtEvent;
import io.github.belleto.reacademycraft.network.DirectEffectSync;
import io.github.belleto.reacademycraft.world.NbtCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * A small ledger of vanilla-like effects kept in persistent data rather than as MobEffectInstances.
 * Attribute modifiers are derived from it.
 */
@EventBusSubscriber(modid = "academy")
public final class DirectEffects {
    /**
     * Marker stored in remaining for an entry with no countdown; such an entry stays until
     * removed, dropped at login or filtered out on clone.
     */
    public static final int BOUND = -1;
    public static final String KEY = "academy_direct_effects";

    /**
     * Each kind carries a vanilla effect, used to decide harmfulness and to match the effect
     * argument of /effect clear.
     */
    public enum Kind {
        SPEED("speed", MobEffects.SPEED, false),
        JUMP("jump_boost", MobEffects.JUMP_BOOST, true),
        REGENERATION("regeneration", MobEffects.REGENERATION, false),
        STRENGTH("strength", MobEffects.STRENGTH, false),
        RESISTANCE("resistance", MobEffects.RESISTANCE, false),
        BLINDNESS("blindness", MobEffects.BLINDNESS, true),
        SLOWNESS("slowness", MobEffects.SLOWNESS, false),
        NAUSEA("nausea", MobEffects.NAUSEA, true);

        private final String id;
        private final Holder<MobEffect> vanilla;
        private final boolean client;
        Kind(String id, Holder<MobEffect> vanilla, boolean client) { this.id = id; this.vanilla = vanilla; this.client = client; }
        public String id() { return id; }
        public Holder<MobEffect> vanilla() { return vanilla; }
        /**
         * Harmfulness comes from the vanilla effect's category; add uses it for the DarkBody
         * immunity check and clearHarmful uses it to choose what to drop.
         */
        private boolean harmful() { return vanilla.value().getCategory() == MobEffectCategory.HARMFUL; }
        public boolean client() { return client; }
        /**
         * Linear scan over the constants; an unknown id yields null, which makes Entry.load reject
         * the stored entry.
         */
        public static @Nullable Kind byId(String id) {
            for (Kind kind : values()) if (kind.id.equals(id)) return kind;
            return null;
        }
    }

    /**
     * {@code clock} counts the ticks an entry has lived and is kept across merges, so regeneration
     * keeps its heal phase.
     */
    public record Entry(Kind kind, Identifier skill, @Nullable UUID source, int amplifier, int remaining, int clock) {
        public boolean bound() { return remaining == BOUND; }
        CompoundTag save() {
            var tag = new CompoundTag();
            tag.putString("kind", kind.id);
            tag.putString("skill", skill.toString());
            // A null source is simply not written, and load reads the missing field back as null.
            if (source != null) tag.store("source", UUIDUtil.CODEC, source);
            tag.putInt("amplifier", amplifier);
            tag.putInt("remaining", remaining);
            tag.putInt("clock", clock);
            return tag;
        }
        /**
         * Rejects an unknown kind, an unparsable skill, an amplifier outside 0..255, or a
         * remaining that is neither positive nor BOUND. For example, remaining 0 is dropped while
         * -1 loads as bound. A missing clock defaults to 0 and a negative one is clamped to 0.
         */
        static @Nullable Entry load(CompoundTag tag) {
            var kind = Kind.byId(tag.getStringOr("kind", ""));
            var skill = Identifier.tryParse(tag.getStringOr("skill", ""));
            int remaining = tag.getIntOr("remaining", 0);
            int amplifier = tag.getIntOr("amplifier", 0);
            if (kind == null || skill == null || amplifier < 0 || amplifier > 255
                    || (remaining <= 0 && remaining != BOUND)) return null;
            return new Entry(kind, skill, tag.read("source", UUIDUtil.CODEC).orElse(null), amplifier,
                    remaining, Math.max(0, tag.getIntOr("clock", 0)));
        }
    }

    /**
     * Fixed modifier ids let refresh find and replace its own modifiers instead of stacking new
     * ones.
     */
    private static final Identifier SPEED_ID = Identifier.fromNamespaceAndPath("academy", "direct_speed");
    private static final Identifier SLOWNESS_ID = Identifier.fromNamespaceAndPath("academy", "direct_slowness");
    private static final Identifier STRENGTH_ID = Identifier.fromNamespaceAndPath("academy", "direct_strength");

    private DirectEffects() {}

    /**
     * Parses a fresh list on every call; malformed elements are skipped, so the next write
     * discards them for good.
     */
    public static List<Entry> entries(LivingEntity target) {
        var out = new ArrayList<Entry>();
        var data = target.getPersistentData();
        if (!NbtCompat.contains(data, KEY, Tag.TAG_LIST)) return out;
        for (var element : data.getListOrEmpty(KEY)) {
            var entry = element instanceof CompoundTag tag ? Entry.load(tag) : null;
            if (entry != null) out.add(entry);
        }
        return out;
    }

    private static void write(LivingEntity target, List<Entry> entries) {
        var data = target.getPersistentData();
        // Removing the key when empty lets tick and clear return early on their contains check.
        if (entries.isEmpty()) { data.remove(KEY); return; }
        var list = new ListTag();
        for (var entry : entries) list.add(entry.save());
        data.put(KEY, list);
    }

    /**
     * Returns -1 when no entry of the kind exists, otherwise the highest amplifier across all
     * skills and sources.
     */
    public static int amplifier(LivingEntity target, Kind kind) {
        int best = -1;
        for (var entry : entries(target)) if (entry.kind == kind) best = Math.max(best, entry.amplifier);
        return best;
    }

    public static boolean has(LivingEntity target, Kind kind) { return amplifier(target, kind) >= 0; }

    /**
     * Returns 0 when no entry of this kind from this skill exists. Otherwise the entries are
     * walked in stored order, where a bound entry yields BOUND and a timed one takes the maximum
     * with the running result.
     */
    public static int remaining(LivingEntity target, Kind kind, Identifier skill) {
        int best = 0;
        for (var entry : entries(target)) {
            if (entry.kind == kind && entry.skill.equals(skill)) {
                best = entry.bound() ? BOUND : Math.max(best, entry.remaining);
            }
        }
        return best;
    }

    public static void add(LivingEntity target, Kind kind, int amplifier, int ticks, Identifier skill,
                           @Nullable Entity source) {
        // Since && binds tighter than ||, ticks is refused only when it is non-positive and not
        // BOUND. The whole call is ignored on the client and for negative amplifiers.
        if (target.level().isClientSide() || amplifier < 0 || ticks <= 0 && ticks != BOUND) return;
        if (kind.harmful() && DarkBody.immuneToDebuffs(target)) return;
        var sourceId = source == null ? null : source.getUUID();
        var entries = entries(target);
        boolean merged = false;
        for (int i = 0; i < entries.size(); i++) {
            var old = entries.get(i);
            // Entries merge only when kind, skill and source UUID all match; different sources
            // stack as separate entries, and amplifier() later picks the strongest.
            if (old.kind != kind || !old.skill.equals(skill) || !Objects.equals(old.source, sourceId)) continue;
            merged = true;
            // A higher amplifier wins; at an equal amplifier a bound or longer duration wins.
            if (amplifier > old.amplifier
                    || amplifier == old.amplifier && (ticks == BOUND || !old.bound() && ticks > old.remaining)) {
                // Example: an old entry at amplifier 1 with 40 ticks left is replaced by amplifier
                // 1 for 100 ticks, but not by amplifier 0 for 1000 ticks. The old clock carries
                // over.
                entries.set(i, new Entry(kind, skill, sourceId, amplifier, ticks, old.clock));
            }
        }
        // A new entry starts its clock at 0, so its regeneration phase starts fresh.
        if (!merged) entries.add(new Entry(kind, skill, sourceId, amplifier, ticks, 0));
        write(target, entries);
        refresh(target, true);
    }

    /**
     * Drops every entry from this skill whatever its kind or source, and reports whether anything
     * was removed.
     */
    public static boolean remove(LivingEntity target, Identifier skill) {
        if (target.level().isClientSide()) return false;
        var entries = entries(target);
        var kept = new ArrayList<Entry>();
        for (var entry : entries) if (!entry.skill.equals(skill)) kept.add(entry);
        if (kept.size() == entries.size()) return false;
        write(target, kept);
        refresh(target, true);
        return true;
    }

    /**
     * Keeps only non-harmful kinds and skips writing and syncing when nothing was harmful.
     */
    public static void clearHarmful(LivingEntity target) {
        if (target.level().isClientSide()) return;
        var entries = entries(target);
        var kept = new ArrayList<Entry>();
        for (var entry : entries) if (!entry.kind.harmful()) kept.add(entry);
        if (kept.size() == entries.size()) return;
        write(target, kept);
        refresh(target, true);
    }

    public static void clear(LivingEntity target) {
        // Without the key there is nothing to clear, so modifiers and the client are left as they
        // are.
        if (target.level().isClientSide() || !target.getPersistentData().contains(KEY)) return;
        target.getPersistentData().remove(KEY);
        refresh(target, true);
    }

    /** Mirrors vanilla {@code /effect clear} for the entries of this ledger. */
    public static boolean clearByCommand(LivingEntity target, @Nullable MobEffect effect) {
        // A null effect clears every entry, as vanilla does with no effect argument. The body flag
        // records whether any removed entry came from BodyIntensify, so that skill is stopped
        // after the ledger has been written and refreshed.
        if (target.level().isClientSide()) return false;
        var entries = entries(target);
        var kept = new ArrayList<Entry>();
        boolean body = false;
        for (var entry : entries) {
            if (effect == null || entry.kind.vanilla.value() == effect) body |= entry.skill.equals(BodyIntensify.ID);
            else kept.add(entry);
        }
        if (kept.size() == entries.size()) return false;
        write(target, kept);
        refresh(target, true);
        if (body && target instanceof ServerPlayer player) BodyIntensify.stopByCommand(player);
        return true;
    }

    /**
     * Speed adds 20% per level and slowness subtracts 15% per level, both as total multipliers.
     * Strength adds 3 attack damage per level. For example, speed at amplifier 1 gives a 0.4
     * modifier. The client flag decides whether a server player is also sent the list.
     */
    private static void refresh(LivingEntity target, boolean client) {
        modifier(target, Attributes.MOVEMENT_SPEED, SPEED_ID, amplifier(target, Kind.SPEED), 0.20f,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        modifier(target, Attributes.MOVEMENT_SPEED, SLOWNESS_ID, amplifier(target, Kind.SLOWNESS), -0.15f,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        modifier(target, Attributes.ATTACK_DAMAGE, STRENGTH_ID, amplifier(target, Kind.STRENGTH), 3.0f,
                AttributeModifier.Operation.ADD_VALUE);
        if (client && target instanceof ServerPlayer player) sync(player);
    }

    /**
     * A negative amplifier means the kind is absent, so the modifier is removed. An identical
     * existing modifier is left in place, which avoids touching attributes every tick. The
     * modifiers are transient and are not saved with the entity, which is why the login, respawn
     * and dimension handlers reapply them.
     */
    private static void modifier(LivingEntity target, Holder<Attribute> attribute, Identifier id, int amplifier,
                                 double perLevel, AttributeModifier.Operation operation) {
        var instance = target.getAttribute(attribute);
        if (instance == null) return;
        var old = instance.getModifier(id);
        double wanted = perLevel * (amplifier + 1);
        if (amplifier < 0) { if (old != null) instance.removeModifier(id); return; }
        if (old != null && old.amount() == wanted && old.operation() == operation) return;
        if (old != null) instance.removeModifier(id);
        instance.addTransientModifier(new AttributeModifier(id, wanted, operation));
    }

    public static void sync(ServerPlayer player) {
        var list = new ArrayList<DirectEffectSync.Effect>();
        for (var entry : entries(player)) {
            // The kind is sent as its ordinal, so the receiving side depends on the enum order;
            // bound entries send remaining as -1.
            list.add(new DirectEffectSync.Effect(entry.kind.ordinal(), entry.amplifier, entry.remaining));
        }
        DirectEffectSync.send(player, list);
    }

    /**
     * Each entry's clock advances by one. Regeneration heals one point whenever the clock is a
     * multiple of 50 shifted right by the amplifier, floored at 1. That is every 50 ticks at
     * amplifier 0, every 12 at amplifier 2, and every tick from amplifier 6 up. The heal check
     * runs before expiry, so an entry's last tick can still heal.
     */
    public static void tick(LivingEntity target) {
        if (target.level().isClientSide() || !target.getPersistentData().contains(KEY)) return;
        var entries = entries(target);
        var next = new ArrayList<Entry>();
        boolean expired = false;
        float heal = 0;
        for (var entry : entries) {
            int clock = entry.clock + 1;
            if (entry.kind == Kind.REGENERATION && clock % Math.max(1, 50 >> entry.amplifier) == 0) heal++;
            // An entry with 1 tick left expires now instead of being stored with 0, which load
            // would reject anyway.
            if (!entry.bound() && entry.remaining - 1 <= 0) { expired = true; continue; }
            next.add(new Entry(entry.kind, entry.skill, entry.source, entry.amplifier,
                    entry.bound() ? BOUND : entry.remaining - 1, clock));
        }
        write(target, next);
        // Heals from all regeneration entries are summed and applied once, only to a living entity
        // below full health.
        if (heal > 0 && target.isAlive() && target.getHealth() < target.getMaxHealth()) target.heal(heal);
        // Modifiers are recomputed every tick, but the client is synced only when something
        // expired, not for each countdown step.
        refresh(target, expired);
    }

    @SubscribeEvent
    public static void livingTick(EntityTickEvent.Pre event) {
        // Runs for every living entity, not only players.
        if (event.getEntity() instanceof LivingEntity living) tick(living);
    }

    @SubscribeEvent
    public static void jump(LivingEvent.LivingJumpEvent event) {
        var entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        int amplifier = amplifier(entity, Kind.JUMP);
        // Only the server-side velocity is changed here.
        if (amplifier >= 0) entity.setDeltaMovement(jumped(entity.getDeltaMovement(), amplifier));
    }

    // Adds vanilla Jump Boost's y += 0.1 * (amplifier + 1) and keeps the horizontal velocity.
    public static Vec3 jumped(Vec3 motion, int amplifier) {
        // The y component is narrowed to float before the addition; for example amplifier 1 turns
        // 0.42 into about 0.62.
        return new Vec3(motion.x, (float) motion.y + 0.1f * (amplifier + 1), motion.z);
    }

    @SubscribeEvent
    public static void fall(LivingFallEvent event) {
        var entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        int amplifier = amplifier(entity, Kind.JUMP);
        // Each level cancels one extra block of fall distance, floored at 0; for example amplifier
        // 1 turns a 5-block fall into 3.
        if (amplifier >= 0) event.setDistance(Math.max(0, event.getDistance() - amplifier - 1));
    }

    /** Applies Resistance's 20% reduction per level after the other handlers have run. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void hurt(AcademyLivingHurtEvent event) {
        // The reduction itself runs in hurtBody, passed to PierceHits.hurtStage as a callback.
        PierceHits.hurtStage(event, DirectEffects::hurtBody);
    }

    private static void hurtBody(AcademyLivingHurtEvent event) {
        var entity = event.getEntity();
        // The handler receives canceled events, so it checks cancellation itself and then leaves
        // them alone.
        if (event.isCanceled() || entity.level().isClientSide()) return;
        int amplifier = amplifier(entity, Kind.RESISTANCE);
        var source = event.getSource();
        if (amplifier < 0 || source.is(DamageTypeTags.BYPASSES_RESISTANCE)
                || source.is(DamageTypeTags.BYPASSES_EFFECTS)) return;
        // Example: amplifier 1 reduces by 40%, so 10 damage becomes 6. From amplifier 4 up the
        // factor is zero or negative, and the max clamps the result to 0.
        event.setAmount(Math.max(0, event.getAmount() * (1 - 0.2f * (amplifier + 1))));
    }

    /**
     * Carries no subscription annotation; when called, it clears the ledger unless the death was
     * canceled.
     */
    public static void death(LivingDeathEvent event) {
        if (!event.isCanceled()) clear(event.getEntity());
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        var player = event.getEntity();
        // After a death the new player starts with an empty ledger.
        if (event.isWasDeath()) {
            player.getPersistentData().remove(KEY);
            return;
        }
        var old = event.getOriginal().getPersistentData();
        if (NbtCompat.contains(old, KEY, Tag.TAG_LIST)) {
            // The list is copied so the old and new player do not share one tag.
            player.getPersistentData().put(KEY, old.getListOrEmpty(KEY).copy());
        }
        // Bound entries and Heaven Manifest entries do not survive the clone.
        var entries = entries(player);
        var kept = entries.stream()
                .filter(e -> !e.bound() && !e.skill().equals(HeavenManifest.ID))
                .toList();
        // Writes only when filtering removed something.
        if (kept.size() != entries.size()) write(player, new ArrayList<>(kept));
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        // The transient modifiers must be rebuilt on the new entity, and the client resynced.
        if (event.getEntity() instanceof ServerPlayer player) refresh(player, true);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Bound entries from an earlier session are dropped before refresh, so neither the
            // modifiers nor the client see them.
            dropBound(player);
            refresh(player, true);
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) refresh(player, true);
    }

    private static void dropBound(LivingEntity target) {
        var entries = entries(target);
        var kept = entries.stream().filter(e -> !e.bound()).toList();
        // Writes only when at least one bound entry was removed.
        if (kept.size() != entries.size()) write(target, new ArrayList<>(kept));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void command(CommandEvent event) {
        if (event.isCanceled()) return;
        var parse = event.getParseResults();
        // Acts only on commands that parsed without errors and consumed the whole input.
        if (!parse.getExceptions().isEmpty() || parse.getReader().canRead()) return;
        // Walks the context chain and looks for an "effect" node followed directly by a "clear"
        // node.
        for (var builder = parse.getContext(); builder != null; builder = builder.getChild()) {
            var nodes = builder.getNodes();
            int at = -1;
            for (int i = 0; i + 1 < nodes.size(); i++) {
                if ("effect".equals(nodes.get(i).getNode().getName()) && "clear".equals(nodes.get(i + 1).getNode().getName())) {
                    at = i;
                    break;
                }
            }
            if (at < 0) continue;
            // Clears the matching ledger entries alongside vanilla's /effect clear.
            try {
                // The context is built from the full input string so the same argument getters as
                // vanilla's command can be used.
                var context = builder.build(parse.getReader().getString());
                // Without a targets argument the command's own entity is used; a source with no
                // entity clears nothing.
                Collection<? extends Entity> targets = builder.getArguments().containsKey("targets")
                        ? EntityArgument.getEntities(context, "targets")
                        : sourceEntity(builder.getSource());
                MobEffect effect = builder.getArguments().containsKey("effect")
                        ? ResourceArgument.getMobEffect(context, "effect").value() : null;
                for (var entity : targets) if (entity instanceof LivingEntity living) clearByCommand(living, effect);
            } catch (CommandSyntaxException | RuntimeException ignored) {
                // Unresolvable arguments leave the ledger untouched.
            }
            // Returns after the first matching context so a single command clears the ledger once.
            return;
        }
    }

    private static Collection<? extends Entity> sourceEntity(CommandSourceStack source) {
        var entity = source.getEntity();
        return entity == null ? List.of() : List.of(entity);
    }
}
