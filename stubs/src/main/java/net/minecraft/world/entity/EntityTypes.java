// Stand-in for the game/loader type net.minecraft.world.entity.EntityTypes: not the game, only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.cow.MushroomCow;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.npc.villager.Villager;

public class EntityTypes {
    public static EntityType<Mob> COW = null;
    public static EntityType<Creeper> CREEPER = null;
    public static EntityType<Zombie> DROWNED = null;
    public static EntityType<Mob> FROG = null;
    public static EntityType<Mob> HOGLIN = null;
    public static EntityType<Zombie> HUSK = null;
    public static EntityType<LightningBolt> LIGHTNING_BOLT = null;
    public static EntityType<MushroomCow> MOOSHROOM = null;
    public static EntityType<Mob> PIG = null;
    public static EntityType<Mob> PIGLIN = null;
    public static EntityType<Mob> PIGLIN_BRUTE = null;
    public static EntityType<Mob> SKELETON = null;
    public static EntityType<Mob> STRAY = null;
    public static EntityType<Mob> TADPOLE = null;
    public static EntityType<Villager> VILLAGER = null;
    public static EntityType<Mob> WITCH = null;
    public static EntityType<Mob> ZOGLIN = null;
    public static EntityType<Zombie> ZOMBIE = null;
    public static EntityType<ZombieVillager> ZOMBIE_VILLAGER = null;
    public static EntityType<Mob> ZOMBIFIED_PIGLIN = null;
}
