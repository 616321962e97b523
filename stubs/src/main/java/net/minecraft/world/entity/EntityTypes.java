// Stand-in for the game's built-in entity types (not the game): the types the mod names, with their sizes, registered
// in the entity type registry with the built-in tags the stand-in uses.
package net.minecraft.world.entity;

import java.util.List;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.animal.cow.MushroomCow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;

public class EntityTypes {
    /** The undead the game's tag of this name lists: poison and regeneration do not affect them. */
    public static final TagKey<EntityType<?>> IGNORES_POISON_AND_REGEN =
            TagKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("ignores_poison_and_regen"));
    private static final Set<String> UNDEAD = Set.of("drowned", "husk", "zombie", "zombie_villager", "zombified_piglin",
            "skeleton", "stray", "zoglin");
    /**
     * Every type here but the player takes the builder's default eye height of 85% of its height,
     * while the game gives many their own: a zombie's eyes sit at 1.74 there, not 1.6575.
     */
    public static final EntityType<Arrow> ARROW = type("arrow", Arrow::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<Mob> COW = animal("cow", 0.9F, 1.4F);
    public static final EntityType<Creeper> CREEPER = type("creeper", Creeper::new, MobCategory.MONSTER, 0.6F, 1.7F);
    /**
     * Drowned and husks are built as plain Zombie objects here, not as the game's Drowned and Husk
     * subclasses.
     */
    public static final EntityType<Zombie> DROWNED = type("drowned", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> FROG = animal("frog", 0.5F, 0.5F);
    public static final EntityType<Mob> HOGLIN = monster("hoglin", 1.3964844F, 1.4F);
    public static final EntityType<Zombie> HUSK = type("husk", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<ItemEntity> ITEM = type("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = type("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F);
    public static final EntityType<MushroomCow> MOOSHROOM = type("mooshroom", MushroomCow::new, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Mob> PIG = animal("pig", 0.9F, 0.9F);
    public static final EntityType<Mob> PIGLIN = monster("piglin", 0.6F, 1.95F);
    public static final EntityType<Mob> PIGLIN_BRUTE = monster("piglin_brute", 0.6F, 1.95F);
    public static final EntityType<Mob> SKELETON = monster("skeleton", 0.6F, 1.99F);
    public static final EntityType<Mob> STRAY = monster("stray", 0.6F, 1.99F);
    public static final EntityType<Mob> TADPOLE = animal("tadpole", 0.4F, 0.3F);
    public static final EntityType<Villager> VILLAGER = type("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Mob> WITCH = monster("witch", 0.6F, 1.95F);
    public static final EntityType<Mob> ZOGLIN = monster("zoglin", 1.3964844F, 1.4F);
    public static final EntityType<Zombie> ZOMBIE = type("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<ZombieVillager> ZOMBIE_VILLAGER = type("zombie_villager", ZombieVillager::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> ZOMBIFIED_PIGLIN = register("zombified_piglin",
            EntityType.Builder.<Mob>of(Monster::new, MobCategory.MONSTER).sized(0.6F, 1.95F).fireImmune());
    /** Players are built by the server (ServerPlayer) or the client, never through create. */
    public static final EntityType<Player> PLAYER = register("player", EntityType.Builder.<Player>of((t, l) -> {
        // The game's player type has a factory that yields null, not one that throws.
        throw new UnsupportedOperationException("players are not created from their type");
    }, MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));

    private static <T> EntityType<T> type(String id, EntityType.EntityFactory<T> factory, MobCategory category, float w, float h) {
        return register(id, EntityType.Builder.of(factory, category).sized(w, h));
    }

    private static <T> EntityType<T> register(String id, EntityType.Builder<T> builder) {
        EntityType<T> type = builder.build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(id)));
        var holder = BuiltInRegistries.ENTITY_TYPE.register(ResourceKey.create(Registries.ENTITY_TYPE, type.id()), type);
        if (UNDEAD.contains(id)) holder.bindTags(List.of(IGNORES_POISON_AND_REGEN));
        return type;
    }

    /**
     * Cows, pigs, frogs and tadpoles share one bare class here, and the plain monsters another,
     * unlike the game's class for each kind.
     */
    private static EntityType<Mob> animal(String id, float w, float h) {
        return type(id, Animal::new, MobCategory.CREATURE, w, h);
    }

    private static EntityType<Mob> monster(String id, float w, float h) {
        return type(id, Monster::new, MobCategory.MONSTER, w, h);
    }

    /** The plain animals the mod only converts from or to. */
    private static final class Animal extends AgeableMob {
        @SuppressWarnings("unchecked")
        Animal(EntityType<Mob> type, Level level) { super((EntityType<? extends AgeableMob>) (EntityType<?>) type, level); }
    }

    /** The plain hostile mobs the mod only converts from or to. */
    private static final class Monster extends PathfinderMob implements Enemy {
        @SuppressWarnings("unchecked")
        Monster(EntityType<Mob> type, Level level) { super((EntityType<? extends PathfinderMob>) (EntityType<?>) type, level); }
    }
}
