// Stand-in for the game/loader type net.minecraft.tags.DamageTypeTags: not the game, only the members the mod calls.
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    static TagKey<DamageType> BYPASSES_ARMOR = null;
    static TagKey<DamageType> BYPASSES_COOLDOWN = null;
    static TagKey<DamageType> BYPASSES_EFFECTS = null;
    static TagKey<DamageType> BYPASSES_ENCHANTMENTS = null;
    static TagKey<DamageType> BYPASSES_INVULNERABILITY = null;
    static TagKey<DamageType> BYPASSES_RESISTANCE = null;
    static TagKey<DamageType> BYPASSES_SHIELD = null;
    static TagKey<DamageType> DAMAGES_HELMET = null;
    static TagKey<DamageType> IS_DROWNING = null;
    static TagKey<DamageType> IS_EXPLOSION = null;
    static TagKey<DamageType> IS_FALL = null;
    static TagKey<DamageType> IS_FIRE = null;
    static TagKey<DamageType> IS_FREEZING = null;
    static TagKey<DamageType> IS_LIGHTNING = null;
    static TagKey<DamageType> IS_PROJECTILE = null;
    static TagKey<DamageType> WITCH_RESISTANT_TO = null;
}
