// Stand-in for the game's built-in damage types (not the game): each key is registered with its DamageType and the
// built-in damage type tags it carries (the game reads both from its data pack; the stand-in has none).
package net.minecraft.world.damagesource;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public interface DamageTypes {
    ResourceKey<DamageType> GENERIC = Bootstrap.register("generic", 0.0F,
            DamageTypeTags.BYPASSES_ARMOR, DamageTypeTags.BYPASSES_SHIELD);
    ResourceKey<DamageType> GENERIC_KILL = Bootstrap.register("generic_kill", 0.0F, DamageTypeTags.BYPASSES_ARMOR,
            DamageTypeTags.BYPASSES_SHIELD, DamageTypeTags.BYPASSES_INVULNERABILITY, DamageTypeTags.BYPASSES_RESISTANCE);
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = Bootstrap.register("out_of_world", 0.0F, DamageTypeTags.BYPASSES_ARMOR,
            DamageTypeTags.BYPASSES_SHIELD, DamageTypeTags.BYPASSES_INVULNERABILITY, DamageTypeTags.BYPASSES_RESISTANCE);
    ResourceKey<DamageType> CACTUS = Bootstrap.register("cactus", 0.1F);
    ResourceKey<DamageType> CRAMMING = Bootstrap.register("cramming", 0.0F,
            DamageTypeTags.BYPASSES_ARMOR, DamageTypeTags.BYPASSES_SHIELD);
    ResourceKey<DamageType> DROWN = Bootstrap.register("drown", 0.0F,
            DamageTypeTags.BYPASSES_ARMOR, DamageTypeTags.BYPASSES_SHIELD, DamageTypeTags.IS_DROWNING);
    ResourceKey<DamageType> FALL = Bootstrap.register("fall", 0.0F,
            DamageTypeTags.BYPASSES_ARMOR, DamageTypeTags.BYPASSES_SHIELD, DamageTypeTags.IS_FALL);
    ResourceKey<DamageType> FALLING_ANVIL = Bootstrap.register("falling_anvil", 0.1F,
            DamageTypeTags.BYPASSES_SHIELD, DamageTypeTags.DAMAGES_HELMET);
    ResourceKey<DamageType> FALLING_BLOCK = Bootstrap.register("falling_block", 0.1F, DamageTypeTags.DAMAGES_HELMET);
    ResourceKey<DamageType> FALLING_STALACTITE = Bootstrap.register("falling_stalactite", 0.1F,
            DamageTypeTags.BYPASSES_SHIELD, DamageTypeTags.DAMAGES_HELMET);
    ResourceKey<DamageType> FLY_INTO_WALL = Bootstrap.register("fly_into_wall", 0.0F,
            DamageTypeTags.BYPASSES_ARMOR, DamageTypeTags.BYPASSES_SHIELD);
    ResourceKey<DamageType> IN_WALL = Bootstrap.register("in_wall", 0.0F,
            DamageTypeTags.BYPASSES_ARMOR, DamageTypeTags.BYPASSES_SHIELD);
    ResourceKey<DamageType> MAGIC = Bootstrap.register("magic", 0.0F, DamageTypeTags.BYPASSES_ARMOR,
            DamageTypeTags.BYPASSES_SHIELD, DamageTypeTags.WITCH_RESISTANT_TO);
    ResourceKey<DamageType> INDIRECT_MAGIC = Bootstrap.register("indirect_magic", 0.0F, DamageTypeTags.BYPASSES_ARMOR,
            DamageTypeTags.BYPASSES_SHIELD, DamageTypeTags.WITCH_RESISTANT_TO);
    ResourceKey<DamageType> LIGHTNING_BOLT = Bootstrap.register("lightning_bolt", 0.1F, DamageTypeTags.IS_LIGHTNING);
    ResourceKey<DamageType> MOB_ATTACK = Bootstrap.register("mob", 0.1F);
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = Bootstrap.register("mob_attack_no_aggro", 0.1F);
    ResourceKey<DamageType> PLAYER_ATTACK = Bootstrap.register("player", 0.1F);
    ResourceKey<DamageType> ON_FIRE = Bootstrap.register("on_fire", 0.0F,
            DamageTypeTags.BYPASSES_ARMOR, DamageTypeTags.BYPASSES_SHIELD, DamageTypeTags.IS_FIRE);
    ResourceKey<DamageType> LAVA = Bootstrap.register("lava", 0.1F, DamageTypeTags.IS_FIRE);
    ResourceKey<DamageType> OUTSIDE_BORDER = Bootstrap.register("outside_border", 0.0F,
            DamageTypeTags.BYPASSES_ARMOR, DamageTypeTags.BYPASSES_SHIELD);
    ResourceKey<DamageType> STALAGMITE = Bootstrap.register("stalagmite", 0.0F,
            DamageTypeTags.BYPASSES_ARMOR, DamageTypeTags.BYPASSES_SHIELD, DamageTypeTags.IS_FALL);
    ResourceKey<DamageType> STARVE = Bootstrap.register("starve", 0.0F, DamageTypeTags.BYPASSES_ARMOR,
            DamageTypeTags.BYPASSES_SHIELD, DamageTypeTags.BYPASSES_EFFECTS);
    ResourceKey<DamageType> SWEET_BERRY_BUSH = Bootstrap.register("sweet_berry_bush", 0.1F);
    ResourceKey<DamageType> THORNS = Bootstrap.register("thorns", 0.1F, DamageTypeTags.WITCH_RESISTANT_TO);
    ResourceKey<DamageType> WITHER = Bootstrap.register("wither", 0.0F,
            DamageTypeTags.BYPASSES_ARMOR, DamageTypeTags.BYPASSES_SHIELD);
    ResourceKey<DamageType> EXPLOSION = Bootstrap.register("explosion", 0.1F, DamageTypeTags.IS_EXPLOSION);
    ResourceKey<DamageType> PLAYER_EXPLOSION = Bootstrap.register("player_explosion", 0.1F, DamageTypeTags.IS_EXPLOSION);
    ResourceKey<DamageType> ARROW = Bootstrap.register("arrow", 0.1F, DamageTypeTags.IS_PROJECTILE);

    /** Registers the built-in types into the damage type registry when the interface is first used. */
    final class Bootstrap {
        private Bootstrap() {}

        @SafeVarargs
        static ResourceKey<DamageType> register(String id, float exhaustion, TagKey<DamageType>... tags) {
            Registry<DamageType> registry = BuiltInRegistries.lookup(Registries.DAMAGE_TYPE);
            ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(id));
            // The game's message id is the camel-cased name (death.attack.<msgId>).
            String msgId = switch (id) {
                case "generic_kill" -> "genericKill";
                case "out_of_world" -> "outOfWorld";
                case "mob_attack_no_aggro" -> "mob";
                case "in_wall" -> "inWall";
                case "on_fire" -> "onFire";
                case "fly_into_wall" -> "flyIntoWall";
                case "falling_anvil" -> "anvil";
                case "falling_block" -> "fallingBlock";
                case "falling_stalactite" -> "fallingStalactite";
                case "lightning_bolt" -> "lightningBolt";
                case "indirect_magic" -> "indirectMagic";
                case "outside_border" -> "outsideBorder";
                case "sweet_berry_bush" -> "sweetBerryBush";
                case "player_explosion" -> "explosion.player";
                default -> id;
            };
            // The game's types also carry difficulty scaling, hurt effects and a death message
            // type, and its data binds further tags (such as no_knockback) to many of them; none
            // of that exists here, only msgId, exhaustion and the listed tags.
            registry.register(key, new DamageType(msgId, exhaustion)).bindTags(List.of(tags));
            return key;
        }
    }
}
