package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.ability.RegistryViews;
import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.SelfNotice;
import io.github.belleto.reacademycraft.network.VectorAnalysisSync;
import io.github.belleto.reacademycraft.world.entity.DarkMatterBeetle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TraceableEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Vector Analysis: per player, per damage category, how well (0..1) the player knows that kind of
 * damage. Each hit from a category adds a fixed share toward full knowledge.
 *
 * <p>Categories are plain string keys held by {@link PlayerAbilityData}:
 *
 * <ul>
 *   <li>{@code physical} — always known, never stored or learned;</li>
 *   <li>{@code magic} — magic-class damage, a single bucket;</li>
 *   <li>{@code bypass} — damage carrying a vanilla "bypasses" tag, a single bucket;</li>
 *   <li>{@code dark_matter} or {@code dark_matter/<owner-uuid>} — Dark Matter damage per caster;</li>
 *   <li>{@code ability/<category>} — damage from other abilities, by category;</li>
 *   <li>{@code tag/<namespace>:<path>} — a mod's own damage tag;</li>
 *   <li>{@code type/<namespace>:<path>} — anything else, by raw damage type.</li>
 * </ul>
 *
 * Dark Matter knowledge decays over time at {@link #DARK_MATTER_DECAY_PER_SECOND} on the player tick.
 */
@EventBusSubscriber(modid = "academy")
public final class VectorAnalysis {

    /** Known physical damage: always 1.0, no keyed entry. */
    public static final String PHYSICAL_KEY = "physical";
    /** Magic-class damage with no further source information: a single bucket. */
    public static final String MAGIC_KEY = "magic";
    /** Bypass-class damage (e.g. armor-bypassing): a single bucket. */
    public static final String BYPASS_KEY = "bypass";
    /**
     * The bare key holds Dark Matter of unknown origin; known owners get dark_matter/<uuid>.
     */
    public static final String DARK_MATTER_KEY = "dark_matter";
    /** Keys for ability damage other than Dark Matter, {@code ability/<category>}. */
    public static final String ABILITY_PREFIX = "ability/";
    /** A specific mod damage tag, {@code tag/<namespace>:<path>}. */
    public static final String TAG_PREFIX = "tag/";
    /** A specific damage type, {@code type/<namespace>:<path>}. */
    public static final String TYPE_PREFIX = "type/";

    public static final float DIRECT_CONTACT_CAP = 0.5f;
    /** Dark Matter analysis lost per second. */
    public static final float DARK_MATTER_DECAY_PER_SECOND = 0.0025f;

    private VectorAnalysis() {
    }

    /** How a category is learned: the number of hits it takes to reach full. */
    public enum Kind {
        DARK_MATTER(50),
        ABILITY(20),
        MAGIC(30),
        /** Known physical damage: never stored, never learned. */
        PHYSICAL(0),
        BYPASS(30),
        /** A mod-defined damage tag. */
        MOD_TAG(25),
        /** Anything no category above caught, keyed by its raw damage type. */
        TYPE(25);

        private final int hits;

        Kind(int hits) {
            this.hits = hits;
        }

        public int hitsToFull() {
            return hits;
        }

        public float gainPerHit() {
            // PHYSICAL has 0 hits, so this returns 1 instead of dividing by zero. Otherwise it is
            // 1/hits, e.g. ABILITY 20 gives 0.05 and DARK_MATTER 50 gives 0.02.
            return hits <= 0 ? 1f : 1f / hits;
        }
    }

    /**
     * Where one hit is charged: the {@link Kind} whose pace teaches it, the category key, and an
     * optional human-readable label for display.
     */
    public record Category(Kind kind, String key, @Nullable String label) {
    }

    // Vanilla physical damage tags.
    private static final List<TagKey<DamageType>> PHYSICAL_TAGS = List.of(
            DamageTypeTags.IS_PROJECTILE,
            DamageTypeTags.IS_EXPLOSION,
            DamageTypeTags.IS_FIRE,
            DamageTypeTags.IS_FALL,
            DamageTypeTags.IS_DROWNING,
            DamageTypeTags.IS_FREEZING,
            DamageTypeTags.IS_LIGHTNING);

    // Vanilla "bypasses X" tags; any of them puts otherwise unnamed damage into the bypass bucket.
    private static final List<TagKey<DamageType>> BYPASS_TAGS = List.of(
            DamageTypeTags.BYPASSES_ARMOR,
            DamageTypeTags.BYPASSES_SHIELD,
            DamageTypeTags.BYPASSES_INVULNERABILITY,
            DamageTypeTags.BYPASSES_COOLDOWN,
            DamageTypeTags.BYPASSES_EFFECTS,
            DamageTypeTags.BYPASSES_RESISTANCE,
            DamageTypeTags.BYPASSES_ENCHANTMENTS);

    // Namespaces too generic to name a category after; damage types in them never get a mod-tag category.
    private static final Set<String> SHARED_NAMESPACES = Set.of("minecraft", "forge", "c", "academy");

    // ------------------------------------------------------------------ classification

    /**
     * Classifies an incoming hit: Dark Matter damage by its owner, other ability damage by
     * category, everything else by its damage type and tags.
     */
    public static Category classify(DamageSource source) {
        // Every StatusSource counts as Dark Matter, whatever its damage type or tags.
        if (source instanceof HeavenPhenomena.StatusSource
                || source.is(SkillDamageSource.abilityTag(DarkMatter.CATEGORY))) {
            // The causing entity comes before the direct one, so a projectile is charged to
            // whoever fired it.
            Entity attacker = source.getEntity() != null ? source.getEntity() : source.getDirectEntity();
            UUID owner = null;
            String name = null;
            if (attacker instanceof DarkMatterBeetle beetle) {
                // a beetle is keyed by its owner; a separate causing entity supplies the label
                owner = beetle.ownerId();
                Entity real = source.getEntity();
                if (real != null && real != beetle) {
                    name = real.getName().getString();
                }
            } else if (attacker != null) {
                owner = attacker.getUUID();
                name = attacker.getName().getString();
            }
            // With no attacker the owner stays null and the hit lands on the bare dark_matter key.
            return new Category(Kind.DARK_MATTER, darkMatterKey(owner), name);
        }
        Identifier ability = SkillDamageSource.abilityOf(source);
        // A skill source with no ability tag falls back to its catalog category, when the catalog
        // knows one.
        if (ability == null && source instanceof SkillDamageSource s) {
            SkillCatalog.Definition def = SkillCatalog.find(s.skill());
            if (def != null && def.category() != null) {
                ability = def.category();
            }
        }
        if (ability != null) {
            return new Category(Kind.ABILITY, ABILITY_PREFIX + ability, ability.toString());
        }
        Holder<DamageType> type = source.typeHolder();
        Identifier typeId = type.unwrapKey().map(key -> key.identifier()).orElse(null);
        Set<Identifier> tags = new HashSet<>();
        type.tags().forEach(tag -> tags.add(tag.location()));
        return classifyType(typeId, tags);
    }

    /**
     * Groups non-ability damage by its damage type and tags: magic first, then physical, then a mod's
     * own tag, then the bypass bucket, and finally the raw damage type.
     */
    public static Category classifyType(@Nullable Identifier typeId, Set<Identifier> tags) {
        // Magic is checked first, so a magic tag wins even when a physical or bypass tag is also
        // present.
        if (tags.contains(DamageTypeTags.WITCH_RESISTANT_TO.location())
                || tags.stream().anyMatch(VectorAnalysis::magicTag)) {
            return new Category(Kind.MAGIC, MAGIC_KEY, null);
        }
        for (TagKey<DamageType> physical : PHYSICAL_TAGS) {
            if (tags.contains(physical.location())) {
                return new Category(Kind.PHYSICAL, PHYSICAL_KEY, null);
            }
        }
        // Vanilla damage counts as physical unless it bypasses invulnerability.
        if (typeId != null
                && "minecraft".equals(typeId.getNamespace())
                && !tags.contains(DamageTypeTags.BYPASSES_INVULNERABILITY.location())) {
            // Vanilla types without a physical tag are still physical, unless they bypass
            // invulnerability.
            return new Category(Kind.PHYSICAL, PHYSICAL_KEY, null);
        }
        // A tag from the damage type's own namespace names the category; the alphabetically first one wins.
        Identifier own = null;
        // Types in a shared namespace never take a mod-tag category.
        if (typeId != null && !SHARED_NAMESPACES.contains(typeId.getNamespace())) {
            for (Identifier tag : tags) {
                // Comparing full ids picks the same tag whatever order the HashSet yields.
                if (tag.getNamespace().equals(typeId.getNamespace())
                        && (own == null || tag.toString().compareTo(own.toString()) < 0)) {
                    own = tag;
                }
            }
        }
        // A mod's own tag outranks the bypass bucket, so the bypass tags are only consulted when
        // none was found.
        if (own == null) {
            for (TagKey<DamageType> bypass : BYPASS_TAGS) {
                if (tags.contains(bypass.location())) {
                    return new Category(Kind.BYPASS, BYPASS_KEY, null);
                }
            }
        }
        if (own != null) {
            return new Category(Kind.MOD_TAG, TAG_PREFIX + own, own.toString());
        }
        // Nothing named a category, so keep the raw type.
        String id = typeId == null ? "unknown" : typeId.toString();
        // A type with no registry key is stored as type/unknown.
        return new Category(Kind.TYPE, TYPE_PREFIX + id, id);
    }

    private static boolean magicTag(Identifier tag) {
        String path = tag.getPath();
        // With no '/' lastIndexOf gives -1 and the whole path is used. Both "c:is_magic" and
        // "x:damage/magic" match, in any namespace.
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.equals("magic") || last.equals("is_magic");
    }

    /** Keys are category identities, never display names, so two owners with one name stay apart. */
    public static String darkMatterKey(@Nullable UUID owner) {
        return owner == null ? DARK_MATTER_KEY : DARK_MATTER_KEY + "/" + owner;
    }

    /** True for a Dark Matter stab or a skill hit marked as direct contact. */
    public static boolean directContact(DamageSource source) {
        if (source instanceof SkillDamageSource s) {
            return DarkMatter.STAB.equals(s.skill()) || s.isDirectContact();
        }
        return false;
    }

    @Nullable
    private static PlayerAbilityData data(ServerPlayer player) {
        return AbilityCapabilities.of(player).orElse(null);
    }

    /**
     * Reads a category's current analysis. Physical damage is known by definition and has no stored
     * value.
     */
    public static float analysisOf(@Nullable PlayerAbilityData data, Category category) {
        // Physical is 1 even with no data; any other category is 0 when there is no data.
        return category.kind() == Kind.PHYSICAL ? 1f : data == null ? 0f : data.getAnalysis(category.key());
    }

    public static float analysisOf(ServerPlayer player, DamageSource source) {
        return analysisOf(data(player), classify(source));
    }

    public static boolean full(float analysis) {
        return analysis >= 1f;
    }

    /**
     * Analysis of an entity by what produced it: a beetle by its owner, an owned entity by the
     * owning player's active ability category, anything else counts as fully known.
     */
    public static float analysisOfEntity(ServerPlayer player, Entity entity) {
        Entity owner = entity instanceof TraceableEntity traced ? traced.getOwner() : null;
        // A beetle is checked before ownership, so it is keyed by its owner even when it is not a
        // TraceableEntity.
        if (entity instanceof DarkMatterBeetle beetle) {
            return analysisOf(data(player), new Category(Kind.DARK_MATTER, darkMatterKey(beetle.ownerId()), null));
        }
        // Entities without a player owner, and the player's own entities, are fully known.
        if (!(owner instanceof ServerPlayer caster) || caster == player) {
            return 1f;
        }
        PlayerAbilityData casterData = data(caster);
        // A read-only or inactive caster has no category here, so the entity counts as fully
        // known.
        Identifier category = casterData == null || casterData.isReadOnly() || !casterData.isActive()
                ? null : casterData.getAbility();
        if (category == null) {
            return 1f;
        }
        if (DarkMatter.CATEGORY.equals(category)) {
            // Keyed by the caster's UUID, the same key classify gives a hit whose attacker is that
            // caster.
            return analysisOf(data(player), new Category(Kind.DARK_MATTER, darkMatterKey(caster.getUUID()), null));
        }
        return analysisOf(data(player), new Category(Kind.ABILITY, ABILITY_PREFIX + category, null));
    }

    // The last learned source and game time per player, so one source is counted once per tick.
    private static final Map<UUID, Object[]> LAST_LEARNED = new HashMap<>();
    // Players whose analysis changed and who are synced on their next tick.
    private static final Set<UUID> URGENT = new HashSet<>();

    /** Counts one hit from the source toward its category. */
    public static void learn(ServerPlayer player, DamageSource source) {
        PlayerAbilityData data = data(player);
        if (data == null || data.isReadOnly()) {
            return;
        }
        // Game time of the player's level; with the source object it identifies one tick's hit.
        long now = player.level().getGameTime();
        Object[] last = LAST_LEARNED.get(player.getUUID());
        // Identity, not equality: only the very same DamageSource object within one game tick is
        // skipped. Only the last source is kept, so two sources alternating within a tick are both
        // counted.
        if (last != null && last[0] == source && (long) last[1] == now) {
            return; // this source was already counted this tick
        }
        // Recorded before the physical check, so a physical source still counts as this tick's
        // last source.
        LAST_LEARNED.put(player.getUUID(), new Object[]{source, now});
        Category category = classify(source);
        if (category.kind() == Kind.PHYSICAL) {
            return; // known by definition, nothing to learn
        }
        float before = data.getAnalysis(category.key());
        float after = before + category.kind().gainPerHit();
        // Summed float shares can fall just short of 1, and full() needs >= 1f. Snapping keeps the
        // hit count exact, e.g. 30 shares of 1/30 for MAGIC.
        if (after > 0.9999f) {
            after = 1f; // the last fixed share lands exactly on full
        }
        int version = data.analysisVersion();
        data.setAnalysis(category.key(), after, category.label());
        // Only a real change to the stored analysis marks the player for an early sync; an
        // unchanged version leaves the next sync to the once-a-second check.
        if (data.analysisVersion() != version) {
            URGENT.add(player.getUUID());
        }
    }

    // ------------------------------------------------------------------ display + sync

    /** The display name of a category key; {@code label} names the Dark Matter caster when known. */
    public static Component displayName(String key, @Nullable String label) {
        if (key.equals(PHYSICAL_KEY) || key.equals(MAGIC_KEY) || key.equals(BYPASS_KEY)) {
            return Component.translatable("academy.analysis.category." + key);
        }
        if (key.equals(DARK_MATTER_KEY) || key.startsWith(DARK_MATTER_KEY + "/")) {
            // A known label is used first. Otherwise the text after the slash is shown, which is
            // the owner UUID, and the bare key shows "?".
            String who = label != null ? label : key.equals(DARK_MATTER_KEY) ? "?" : key.substring(DARK_MATTER_KEY.length() + 1);
            return Component.translatable("academy.analysis.category." + DARK_MATTER_KEY, who);
        }
        if (key.startsWith(ABILITY_PREFIX)) {
            Identifier category = Identifier.tryParse(key.substring(ABILITY_PREFIX.length()));
            // Typed categories have their own translation key, built from the path only.
            if (category != null && SkillDamageSource.TYPED_CATEGORIES.contains(category)) {
                return Component.translatable("academy.analysis.category.ability." + category.getPath());
            }
            return Component.translatable("academy.analysis.category.ability",
                    category == null ? Component.literal(key) : Component.translatable(RegistryViews.categoryNameKey(category)));
        }
        if (key.startsWith(TAG_PREFIX) || key.startsWith(TYPE_PREFIX)) {
            boolean tag = key.startsWith(TAG_PREFIX);
            String id = key.substring(tag ? TAG_PREFIX.length() : TYPE_PREFIX.length());
            Identifier loc = Identifier.tryParse(id);
            Component name = loc == null
                    ? Component.literal(id)
                    // fallback is the raw id
                    : Component.translatableWithFallback(
                            (tag ? "tag.damage_type." : "damage_type.")
                                    + loc.getNamespace() + "." + loc.getPath().replace('/', '.'),
                            tag ? "#" + id : id);
            return Component.translatable("academy.analysis.category.unknown", name);
        }
        return Component.literal(key);
    }

    // ------------------------------------------------------------------ sync

    private static final Map<ServerPlayer, Integer> LAST_SENT = new WeakHashMap<>();

    /** Pushes the analysis set to the player when it changed since the last push, or always when forced. */
    public static void sync(ServerPlayer player, boolean force) {
        PlayerAbilityData data = data(player);
        if (data == null) {
            return;
        }
        Integer sent = LAST_SENT.get(player);
        // Without force, an unchanged version sends nothing.
        if (!force && sent != null && sent == data.analysisVersion()) {
            return;
        }
        // Recording and clearing the urgent mark happen before sending, so the next tick does not
        // send the same version again.
        LAST_SENT.put(player, data.analysisVersion());
        URGENT.remove(player.getUUID());
        SelfNotice.send(player, snapshot(data));
    }

    /** All analysis entries with their labels; empty for read-only data. */
    public static VectorAnalysisSync snapshot(PlayerAbilityData data) {
        List<VectorAnalysisSync.Entry> entries = new ArrayList<>();
        // Read-only data always yields an empty list.
        if (!data.isReadOnly()) {
            data.analysisEntries().forEach((key, value) -> {
                String tag = data.getAnalysisLabel(key);
                // A missing label travels as an empty string.
                entries.add(new VectorAnalysisSync.Entry(key, value, tag == null ? "" : tag));
            });
        }
        return new VectorAnalysisSync(entries);
    }

    // ------------------------------------------------------------------ event wiring

    // Per-tick share of the per-second Dark Matter decay.
    private static final float DARK_MATTER_DECAY_STEP = DARK_MATTER_DECAY_PER_SECOND / 20f;

    public static void tick(ServerPlayer player) {
        PlayerAbilityData data = data(player);
        if (data == null || data.isReadOnly()) {
            return;
        }
        // The step is 0.0025 / 20 = 0.000125 per tick.
        data.decayAnalysis(DARK_MATTER_KEY, DARK_MATTER_DECAY_STEP);
        // Urgent players sync on this tick; everyone else is checked once every 20 ticks, and sync
        // still skips an unchanged version.
        if (URGENT.contains(player.getUUID()) || player.tickCount % 20 == 0) {
            sync(player, false);
        }
    }

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            tick(player);
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Forced so the client gets the full set even when the version has not changed.
            sync(player, true);
        }
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Forced for the same reason as at login.
            sync(player, true);
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Forced for the same reason as at login.
            sync(player, true);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // All three per-player caches are dropped here so they do not keep entries for players
            // who have left.
            LAST_SENT.remove(player);
            URGENT.remove(player.getUUID());
            LAST_LEARNED.remove(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // the caches above do not outlive the server
        LAST_SENT.clear();
        URGENT.clear();
        LAST_LEARNED.clear();
    }
}
