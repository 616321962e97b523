/*
 * Builds the damage sources that skills deal and answers questions about any damage source through
 * its damage type tags. A skill plus a Style picks a damage type key: a skill whose catalog
 * category is in TYPED_CATEGORIES gets academy:<category><suffix>, any other skill gets
 * academy:skill<suffix>, and a dedicated type missing from the registry falls back to the generic
 * one. Skills in PIERCING_SKILLS are forced to the PIERCE style. PIERCE_TIERS, plus an optional
 * per-instance override, grades how far pierce damage overrides mod protections. The static
 * predicates read only tags, so they also work on sources built elsewhere.
 */
package io.github.belleto.reacademycraft.skill;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * 所有技能的伤害源. 死亡消息走 death.attack.&lt;msgId&gt;, 带上施法者和技能名.
 */
public final class SkillDamageSource extends DamageSource {
    /**
     * key builds damage type registry keys and tag builds damage type tag keys, both in the
     * academy namespace from the same path scheme.
     */
    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("academy", path));
    }

    private static TagKey<DamageType> tag(String path) {
        return TagKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("academy", path));
    }

    /** 默认伤害类型. */
    public static final ResourceKey<DamageType> TYPE = key("skill");
    /** 无视装甲类型. */
    public static final ResourceKey<DamageType> IGNORE_ARMOR = key("skill_ignore_armor");

    /**
     * 近战 / 刺击 / 穿刺的风格化伤害类型. 每种风格带 academy:hit/* 的 damage_type 标签,
     * 下游按标签区分命中方式.
     */
    public static final ResourceKey<DamageType> CONTACT = key("skill_contact");
    public static final ResourceKey<DamageType> STAB = key("skill_stab");
    public static final ResourceKey<DamageType> PIERCE = key("skill_pierce");

    public static final TagKey<DamageType> HIT_CONTACT = tag("hit/contact");
    public static final TagKey<DamageType> HIT_STAB = tag("hit/stab");
    public static final TagKey<DamageType> HIT_PIERCE = tag("hit/pierce");
    public static final TagKey<DamageType> HIT_IGNORE_ARMOR = tag("hit/ignore_armor");
    /** 全体技能伤害标签. */
    public static final TagKey<DamageType> SKILL_DAMAGE = tag("skill_damage");

    /**
     * 有专用伤害类型的能力分支, 资源键是 academy:&lt;category&gt;&lt;suffix&gt;.
     */
    public static final List<Identifier> TYPED_CATEGORIES = List.of(
            Identifier.fromNamespaceAndPath("academy", "electromaster"),
            Identifier.fromNamespaceAndPath("academy", "meltdowner"),
            Identifier.fromNamespaceAndPath("academy", "teleporter"),
            Identifier.fromNamespaceAndPath("academy", "vecmanip"),
            Identifier.fromNamespaceAndPath("academy", "dark_matter"));

    /** 能力分支对应的 ability/* 标签, 不是专用分支就返 null. */
    @Nullable
    public static TagKey<DamageType> abilityTag(@Nullable Identifier abilityCategory) {
        // Only the five typed categories map to a tag, e.g. academy:teleporter gives
        // academy:ability/teleporter; null or any other category gives null, so the result can be
        // null.
        return abilityCategory != null && TYPED_CATEGORIES.contains(abilityCategory)
                ? tag("ability/" + abilityCategory.getPath())
                : null;
    }

    /** 技能 -> 专用伤害类型的能力分支; 没有专用类型就返 null, 走通用类型. */
    @Nullable
    public static Identifier typedCategory(Identifier skill) {
        // Looks the skill up in SkillCatalog; an unknown skill, a skill with no category and a
        // skill whose category is outside TYPED_CATEGORIES all yield null.
        SkillCatalog.Definition definition = SkillCatalog.find(skill);
        return definition != null && definition.category() != null
                && TYPED_CATEGORIES.contains(definition.category()) ? definition.category() : null;
    }

    /** 与技能无关的通用伤害类型. */
    public static ResourceKey<DamageType> genericType(Style style) {
        // PLAIN has an empty suffix, so genericType(PLAIN) is academy:skill, the same key as TYPE,
        // and genericType(IGNORE_ARMOR) equals the IGNORE_ARMOR constant.
        return key("skill" + style.suffix());
    }

    public static ResourceKey<DamageType> typeKey(Identifier skill, Style style) {
        Identifier category = typedCategory(skill);
        // Example: a skill cataloged under academy:meltdowner with Style.PIERCE gives
        // academy:meltdowner_pierce, while a skill with no typed category gives
        // academy:skill_pierce; only the key is built here, and registration is checked in type().
        return category == null ? genericType(style) : key(category.getPath() + style.suffix());
    }

    /** 查不到专用类型时回落到通用类型. */
    public static Holder<DamageType> type(RegistryAccess access, Identifier skill, Style style) {
        Registry<DamageType> registry = access.lookupOrThrow(Registries.DAMAGE_TYPE);
        // The map only widens the Optional's element to Holder so that orElseGet can return the
        // generic holder; if the generic type is absent too, getOrThrow throws.
        return registry.get(typeKey(skill, style))
                .<Holder<DamageType>>map(h -> h)
                .orElseGet(() -> registry.getOrThrow(genericType(style)));
    }

    /** 伤害源属于专用能力分支的话返该分支, 不是就返 null. */
    @Nullable
    public static Identifier abilityOf(@Nullable DamageSource source) {
        if (source == null) {
            return null;
        }
        for (Identifier category : TYPED_CATEGORIES) {
            if (source.is(abilityTag(category))) {
                return category;
            }
        }
        return null;
    }

    /**
     * 穿刺类技能. 这些技能的伤害一律强制使用 PIERCE 风格.
     */
    public static final Set<Identifier> PIERCING_SKILLS = Set.of(
            Identifier.fromNamespaceAndPath("academy", "railgun"),
            Identifier.fromNamespaceAndPath("academy", "meltdowner"),
            Identifier.fromNamespaceAndPath("academy", "blood_retro"),
            Identifier.fromNamespaceAndPath("academy", "plasma_cannon"),
            Identifier.fromNamespaceAndPath("academy", "white_wing_stab"),
            Identifier.fromNamespaceAndPath("academy", "threatening_teleport"),
            Identifier.fromNamespaceAndPath("academy", "shift_tp"),
            Identifier.fromNamespaceAndPath("academy", "flesh_ripping"),
            Identifier.fromNamespaceAndPath("academy", "heaven_manifest"));
    private static final Identifier WHITE_WING_STAB = Identifier.fromNamespaceAndPath("academy", "white_wing_stab");

    /** 这个技能走哪种风格的伤害 (PIERCING_SKILLS 的一律强制 PIERCE). */
    public static Style styleFor(Identifier skill, Style base) {
        // For listed skills the base style is ignored, e.g. railgun asked for CONTACT still gets
        // PIERCE; every other skill keeps its base style.
        return PIERCING_SKILLS.contains(skill) ? Style.PIERCE : base;
    }

    /**
     * 穿刺强度档, 对应等级 2 / 3 / 4.
     */
    public enum PierceTier {
        NORMAL(2),
        HIGH(3),
        FULL(4);

        private final int level;

        PierceTier(int level) {
            this.level = level;
        }

        public int level() {
            return level;
        }

        /** NORMAL 以上的档位能越过模组的防护. */
        public boolean overridesModGuards() {
            return this != NORMAL;
        }

        /** 只有 FULL 档能覆盖模组取消死亡. */
        public boolean overridesModDeathCancel() {
            return this == FULL;
        }
    }

    /** 穿刺档位表; 表外的技能按 FULL 处理. */
    public static final Map<Identifier, PierceTier> PIERCE_TIERS = Map.of(
            Identifier.fromNamespaceAndPath("academy", "dark_matter_beetle"), PierceTier.FULL,
            Identifier.fromNamespaceAndPath("academy", "shift_tp"), PierceTier.FULL,
            Identifier.fromNamespaceAndPath("academy", "white_wing_stab"), PierceTier.FULL,
            Identifier.fromNamespaceAndPath("academy", "heaven_manifest"), PierceTier.FULL,
            Identifier.fromNamespaceAndPath("academy", "blood_retro"), PierceTier.FULL,
            Identifier.fromNamespaceAndPath("academy", "railgun"), PierceTier.HIGH,
            Identifier.fromNamespaceAndPath("academy", "flesh_ripping"), PierceTier.HIGH,
            Identifier.fromNamespaceAndPath("academy", "meltdowner"), PierceTier.HIGH,
            Identifier.fromNamespaceAndPath("academy", "plasma_cannon"), PierceTier.HIGH,
            Identifier.fromNamespaceAndPath("academy", "threatening_teleport"), PierceTier.NORMAL);

    public static PierceTier tierOf(Identifier skill) {
        // Skills missing from the table, including skills that are not piercing at all, default to
        // FULL rather than NORMAL.
        return PIERCE_TIERS.getOrDefault(skill, PierceTier.FULL);
    }

    /** 伤害源的穿刺档: 不是技能伤害一律 FULL. */
    public static PierceTier pierceTier(@Nullable DamageSource source) {
        // An override set through inheritPierceTier wins; otherwise the table decides, so a
        // railgun source with no override is HIGH.
        if (source instanceof SkillDamageSource skill) {
            return skill.pierceTier != null ? skill.pierceTier : tierOf(skill.skill);
        }
        // Status damage from HeavenPhenomena carries its own skill id and is graded by the table,
        // with no override.
        if (source instanceof HeavenPhenomena.StatusSource status) {
            return tierOf(status.skill());
        }
        // Every other source is graded FULL, and so is null, because instanceof is false for null.
        return PierceTier.FULL;
    }

    /** 这个伤害源是不是穿刺. 判定走 damage type 的 hit/pierce 标签. */
    public static boolean isPierce(@Nullable DamageSource source) {
        // Only the damage type's tag membership counts, so a source of any class can be pierce.
        return source != null && source.is(HIT_PIERCE);
    }

    /**
     * 穿刺伤害中只有 white_wing_stab 无视 Re 侧的防御.
     */
    public static boolean bypassesReDefenses(@Nullable DamageSource source) {
        // Both conditions must hold: a white_wing_stab source whose damage type lacks hit/pierce,
        // e.g. one built with an explicit non-pierce key, does not bypass.
        return isPierce(source) && source instanceof SkillDamageSource skill
                && WHITE_WING_STAB.equals(skill.skill());
    }

    public static boolean isContact(@Nullable DamageSource source) {
        return source != null && source.is(HIT_CONTACT);
    }

    public static boolean isStab(@Nullable DamageSource source) {
        return source != null && source.is(HIT_STAB);
    }

    public static boolean isIgnoreArmor(@Nullable DamageSource source) {
        return source != null && source.is(HIT_IGNORE_ARMOR);
    }

    /** 伤害风格: 类型键后缀 + 命中方式标签. */
    public enum Style {
        PLAIN("", null),             // 默认, 不打 tag
        CONTACT("_contact", "contact"),
        STAB("_stab", "stab"),
        PIERCE("_pierce", "pierce"),
        IGNORE_ARMOR("_ignore_armor", "ignore_armor");

        private final String suffix;
        @Nullable
        private final TagKey<DamageType> tag;

        Style(String suffix, @Nullable String hit) {
            this.suffix = suffix;
            // hit is null only for PLAIN, so PLAIN.tag() returns null; the other four styles build
            // academy:hit/<hit>, the same ids as the HIT_* constants.
            this.tag = hit == null ? null
                    : TagKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("academy", "hit/" + hit));
        }

        public String suffix() {
            return suffix;
        }

        @Nullable
        public TagKey<DamageType> tag() {
            return tag;
        }
    }

    /**
     * Every constructor ends up requiring this to be non-null, and it drives the death message,
     * the pierce tier lookup and the white_wing_stab check.
     */
    private final Identifier skill;
    /** 近战风格命中时置 true. */
    private boolean directContact;
    /** 穿刺档覆写; null = 沿用档位表. */
    @Nullable
    private PierceTier pierceTier;

    public SkillDamageSource(ServerPlayer attacker, Identifier skill) {
        // Starts from PLAIN, which styleFor still turns into PIERCE for skills in PIERCING_SKILLS.
        this(attacker, skill, Style.PLAIN);
    }

    public SkillDamageSource(ServerPlayer attacker, Identifier skill, Style style) {
        // The attacker is both the direct and the causing entity, and the type comes from the
        // attacker's level registry with type()'s generic fallback.
        this(type(attacker.level().registryAccess(), skill, styleFor(skill, style)), attacker, attacker, skill);
    }

    /** 由调用方直接指定伤害类型的变体. */
    public SkillDamageSource(ServerPlayer attacker, Identifier skill,
                             ResourceKey<DamageType> damageType) {
        // This skips styleFor and the generic fallback: the given key is used as is, and
        // getOrThrow throws if it is not registered.
        super(attacker.level().registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(damageType), attacker);
        this.skill = Objects.requireNonNull(skill);
    }

    public SkillDamageSource(Holder<DamageType> type,
                             @Nullable Entity directEntity,
                             @Nullable Entity causingEntity,
                             Identifier skill) {
        super(type, directEntity, causingEntity);
        this.skill = Objects.requireNonNull(skill);
    }

    public Identifier skill() {
        return skill;
    }

    /** 是否为近战风格命中. */
    public boolean isDirectContact() {
        return directContact;
    }

    /** 近战风格命中打标. 链式返 this. */
    public SkillDamageSource markDirectContact() {
        // Nothing in this class clears the flag once it is set.
        this.directContact = true;
        return this;
    }

    /** 覆写穿刺档 (见字段注释). 链式返 this. */
    public SkillDamageSource inheritPierceTier(@Nullable PierceTier tier) {
        // Passing null clears an earlier override, so pierceTier(source) goes back to the table.
        this.pierceTier = tier;
        return this;
    }

    @Override
    public Component getLocalizedDeathMessage(LivingEntity target) {
        SkillCatalog.Definition definition = SkillCatalog.find(this.skill);
        // Prefers the causing entity, then the direct one, and shows "?" when both are null, so
        // the message always gets its three arguments.
        Entity attacker = this.getEntity() != null ? this.getEntity() : this.getDirectEntity();
        return Component.translatable(
                "death.attack." + this.type().msgId(),
                target.getDisplayName(),
                attacker == null ? Component.literal("?") : attacker.getDisplayName(),
                definition == null ? Component.literal(this.skill.toString()) : Component.translatable(definition.translation()));
    }
}
