// Stand-in for the game/loader type net.minecraft.world.entity.ai.attributes.Attributes: not the game, only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static Holder<Attribute> ATTACK_DAMAGE = null;
    public static Holder<Attribute> ATTACK_SPEED = null;
    public static Holder<Attribute> EXPLOSION_KNOCKBACK_RESISTANCE = null;
    public static Holder<Attribute> FLYING_SPEED = null;
    public static Holder<Attribute> GRAVITY = null;
    public static Holder<Attribute> KNOCKBACK_RESISTANCE = null;
    public static Holder<Attribute> MAX_HEALTH = null;
    public static Holder<Attribute> MOVEMENT_SPEED = null;
    public static Holder<Attribute> STEP_HEIGHT = null;
    public static Holder<Attribute> WATER_MOVEMENT_EFFICIENCY = null;
}
