package io.github.belleto.reacademycraft.skill;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.cow.MushroomCow;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Heaven Piercer's mutations: turns a mob into another type, or changes its
 * state in place, along one of the {@link Route}s that applies to it.
 */
@EventBusSubscriber(modid = "academy")
public final class HeavenMutation
{
    /** Persistent-data key left on entities by older versions; removed when they join a level. */
    public static final String LEGACY_KEY = "academy_heaven_mutation";

    /** handleAttributes(float, EntitySpawnReason) on Zombie (private, inherited by its subclasses). */
    @Nullable
    private static final Method HANDLE_ATTRIBUTES = findHandleAttributes();

    private HeavenMutation() {}

    @Nullable
    private static Method findHandleAttributes()
    {
        try {
            // getDeclaredMethod only sees methods declared on Zombie itself. Invoking it on a
            // Drowned or Husk instance still works because they are subclasses.
            Method m = Zombie.class.getDeclaredMethod("handleAttributes", float.class, EntitySpawnReason.class);
            m.setAccessible(true);
            return m;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Failure is logged and null is kept instead of rethrowing, so class initialisation
            // still succeeds and handleAttributes becomes a no-op.
            LogUtils.getLogger().warn(
                    "Could not find Zombie.handleAttributes; mutated zombies keep the default attributes", e);
            return null;
        }
    }

    /** What this card is willing to make of a mob, in the order they are considered. */
    public enum Route
    {
        ZOMBIE_TO_DROWNED(EntityTypes.ZOMBIE, EntityTypes.DROWNED),
        HUSK_TO_ZOMBIE(EntityTypes.HUSK, EntityTypes.ZOMBIE),
        SKELETON_TO_STRAY(EntityTypes.SKELETON, EntityTypes.STRAY),
        VILLAGER_TO_WITCH(EntityTypes.VILLAGER, EntityTypes.WITCH),
        VILLAGER_TO_ZOMBIE_VILLAGER(EntityTypes.VILLAGER, EntityTypes.ZOMBIE_VILLAGER),
        ZOMBIE_VILLAGER_TO_VILLAGER(EntityTypes.ZOMBIE_VILLAGER, EntityTypes.VILLAGER),
        PIG_TO_ZOMBIFIED_PIGLIN(EntityTypes.PIG, EntityTypes.ZOMBIFIED_PIGLIN),
        PIGLIN_TO_ZOMBIFIED_PIGLIN(EntityTypes.PIGLIN, EntityTypes.ZOMBIFIED_PIGLIN),
        PIGLIN_BRUTE_TO_ZOMBIFIED_PIGLIN(EntityTypes.PIGLIN_BRUTE, EntityTypes.ZOMBIFIED_PIGLIN),
        HOGLIN_TO_ZOGLIN(EntityTypes.HOGLIN, EntityTypes.ZOGLIN),
        MOOSHROOM_RED_TO_BROWN(EntityTypes.MOOSHROOM, EntityTypes.MOOSHROOM),
        MOOSHROOM_BROWN_TO_RED(EntityTypes.MOOSHROOM, EntityTypes.MOOSHROOM),
        MOOSHROOM_TO_COW(EntityTypes.MOOSHROOM, EntityTypes.COW),
        CREEPER_CHARGE(EntityTypes.CREEPER, EntityTypes.CREEPER),
        TADPOLE_TO_FROG(EntityTypes.TADPOLE, EntityTypes.FROG);

        private final EntityType<? extends Mob> from;
        private final EntityType<? extends Mob> to;

        Route(EntityType<? extends Mob> from, EntityType<? extends Mob> to)
        {
            this.from = from;
            this.to = to;
        }

        /** The type this applies to. */
        public EntityType<? extends Mob> from()
        {
            return from;
        }

        /** The type it becomes; equal to {@link #from()} for in-place state flips. */
        public EntityType<? extends Mob> to()
        {
            return to;
        }

        /**
         * True for routes that change the mob in place rather than replacing it.
         */
        public boolean stateChange()
        {
            return from == to;
        }

        /** Whether the mob in front of the hit can do this at all. */
        public boolean applies(Mob mob)
        {
            // A removed or dead mob is rejected, so a mob already converted this tick cannot be
            // converted again.
            if (mob.getType() != from || !mob.isAlive() || mob.isRemoved()) return false;
            // on peaceful difficulty nothing hostile may be produced
            if (to.getCategory() == MobCategory.MONSTER
                    && mob.level().getDifficulty() == Difficulty.PEACEFUL) return false;

            return switch (this) {
                case MOOSHROOM_RED_TO_BROWN -> mob instanceof MushroomCow c && c.getVariant() == MushroomCow.Variant.RED;
                case MOOSHROOM_BROWN_TO_RED -> mob instanceof MushroomCow c && c.getVariant() == MushroomCow.Variant.BROWN;
                case CREEPER_CHARGE -> mob instanceof Creeper c && !c.isPowered();
                default -> true;
            };
        }
    }

    /** Every mutation the card is willing to make of this mob - empty when none applies. */
    public static List<Route> routes(Mob mob)
    {
        return Arrays.stream(Route.values())
                .filter(r -> r.applies(mob))
                .toList();
    }

    /** Whether the entity is a mob with at least one applicable route; always false on the client. */
    public static boolean eligible(LivingEntity entity)
    {
        if (!(entity instanceof Mob mob)) return false;
        // Mutation only runs on the server, where routes can act on a ServerLevel.
        return !entity.level().isClientSide() && !routes(mob).isEmpty();
    }

    /** Mutates the mob along a random applicable route; false when nothing applies or the conversion fails. */
    static boolean mutate(LivingEntity entity, HeavenManifest.Session session)
    {
        if (!(entity instanceof Mob mob)) return false;
        var options = routes(mob);
        if (options.isEmpty()) return false;

        // The pick is uniform over applicable routes. A red mooshroom, for example, has a
        // one-in-two chance of turning brown or turning into a cow.
        Mob mutated = convert(mob, options.get(mob.getRandom().nextInt(options.size())));
        if (mutated == null) return false;

        // a new body takes over what was attached to the old one
        if (mutated != mob) HeavenPhenomena.move(mob, mutated);

        HeavenManifest.markDirty();
        HeavenVisuals.mutated(session, mutated);
        return true;
    }

    /**
     * Changes a mob along the route, keeping its position, rotation, age, name,
     * persistence, equipment where the route moves it, vehicle or leash, and its
     * share of health. The old mob is discarded afterwards. Returns the mob that
     * replaced it - the same one for an in-place change - or null when the
     * conversion is not possible.
     */
    @Nullable
    public static Mob convert(Mob mob, Route route)
    {
        // Also rechecks applicability, so a stale route from an earlier routes() call is rejected.
        if (!(mob.level() instanceof ServerLevel level) || !route.applies(mob)) return null;

        if (route.stateChange()) {
            changeState(mob, route);
            return mob;
        }

        // A listener can veto the conversion here. The timer callback is ignored because the
        // change is immediate.
        if (!EventHooks.canLivingConvert(mob, route.to, timer -> {})) return null;
        Mob to = (Mob) route.to.create(level, EntitySpawnReason.CONVERSION);
        if (to == null) return null;
        // health fraction, capped at full
        float ratio = Math.min(1f, mob.getHealth() / mob.getMaxHealth());
        // Position is copied before before() runs, because its finalizeSpawn calls read the new
        // mob's blockPosition for local difficulty.
        inherit(mob, to);
        before(mob, to, route, level);
        // When the level refuses the new mob, it is discarded and the old mob is left untouched,
        // with riders, vehicle and leash still in place.
        if (!level.addFreshEntity(to)) {
            to.discard();
            return null;
        }
        // Riders are not carried over. Only the old mob's own vehicle or leash moves to the new
        // body.
        mob.ejectPassengers();
        // the vehicle or the leash follows the new body
        Entity vehicle = mob.getVehicle();
        Entity lease = mob.isLeashed() ? mob.getLeashHolder() : null;
        if (vehicle != null) {
            mob.stopRiding();
            // Riding is forced so the new mob takes the seat even when the vehicle would normally
            // refuse it.
            to.startRiding(vehicle, true, false);
        } else if (lease != null) {
            mob.removeLeash();
            to.setLeashedTo(lease, true);
        }
        // Runs after addFreshEntity, so the level events and sounds here are emitted with the new
        // mob already in the world.
        after(mob, to, route, level);
        // keeps the old health fraction, never dropping to zero
        to.setHealth(Math.max(Float.MIN_NORMAL, ratio * to.getMaxHealth()));
        // The old mob is discarded before the conversion event fires, so listeners see it already
        // removed.
        mob.discard();
        EventHooks.onLivingConvert(mob, to);
        return to;
    }

    /** In-place changes for the routes that keep the mob's type. */
    private static void changeState(Mob mob, Route route)
    {
        switch (route) {
            case MOOSHROOM_RED_TO_BROWN, MOOSHROOM_BROWN_TO_RED -> {
                MushroomCow cow = (MushroomCow) mob;
                cow.setComponent(DataComponents.MOOSHROOM_VARIANT,
                        route == Route.MOOSHROOM_RED_TO_BROWN
                                ? MushroomCow.Variant.BROWN : MushroomCow.Variant.RED);
                cow.playSound(SoundEvents.MOOSHROOM_CONVERT, 2, 1);
            }
            case CREEPER_CHARGE -> mob.getEntityData().set(Creeper.DATA_IS_POWERED, true);
            // Reached only by a route whose from equals to and has no case above. A new in-place
            // route needs its own case here.
            default -> throw new IllegalArgumentException(route.name());
        }
    }

    private static void inherit(Mob from, Mob to)
    {
        to.copyPosition(from);
        to.yHeadRot = from.yHeadRot;
        to.yBodyRot = from.yBodyRot;
        // Ageable mobs keep their exact age, including breeding cooldown. Other mobs keep only the
        // baby flag.
        if (from instanceof AgeableMob a && to instanceof AgeableMob n) n.setAge(a.getAge());
        else to.setBaby(from.isBaby());
        to.setNoAi(from.isNoAi());
        if (from.hasCustomName()) {
            to.setCustomName(from.getCustomName());
            to.setCustomNameVisible(from.isCustomNameVisible());
        }
        if (from.isPersistenceRequired()) to.setPersistenceRequired();
        to.setInvulnerable(from.isInvulnerable());
    }

    /** Route-specific setup of the new mob before it is added to the level. */
    private static void before(Mob from, Mob to, Route route, ServerLevel level)
    {
        switch (route) {
            case VILLAGER_TO_WITCH -> {
                to.finalizeSpawn(level, level.getCurrentDifficultyAt(to.blockPosition()),
                        EntitySpawnReason.CONVERSION, null);
                // Persistence is forced so the converted mob does not despawn like a natural
                // spawn.
                to.setPersistenceRequired();
            }
            case PIG_TO_ZOMBIFIED_PIGLIN -> {
                // Without a weapon, the converted pig would be an unarmed zombified piglin.
                to.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.GOLDEN_SWORD));
                to.setPersistenceRequired();
            }
            case TADPOLE_TO_FROG -> {
                to.finalizeSpawn(level, level.getCurrentDifficultyAt(to.blockPosition()),
                        EntitySpawnReason.CONVERSION, null);
                to.setPersistenceRequired();
            }
            default -> {}
        }
    }

    /** Route-specific transfer of state, sounds and effects once the new mob is in the level. */
    private static void after(Mob from, Mob to, Route route, ServerLevel level)
    {
        switch (route) {
            case ZOMBIE_TO_DROWNED, HUSK_TO_ZOMBIE -> {
                moveEquipment(from, to);
                Zombie zombie = (Zombie) to;
                handleAttributes(zombie);
                zombie.setCanBreakDoors(((Zombie) from).canBreakDoors());
                if (!from.isSilent()) level.levelEvent(null,
                        route == Route.ZOMBIE_TO_DROWNED ? 1040 : 1041, from.blockPosition(), 0);
            }
            case SKELETON_TO_STRAY -> {
                moveEquipment(from, to);
                if (!from.isSilent()) level.levelEvent(null, 1048, from.blockPosition(), 0);
            }
            case VILLAGER_TO_WITCH -> releasePois((Villager) from);
            case VILLAGER_TO_ZOMBIE_VILLAGER -> {
                Villager villager = (Villager) from;
                ZombieVillager zombie = (ZombieVillager) to;
                zombie.setVillagerDataFinalized(villager.getVillagerDataFinalized());
                // finalizeSpawn may assign fresh villager data. The villager's own data is set on
                // the next line so it overrides that.
                zombie.finalizeSpawn(level, level.getCurrentDifficultyAt(zombie.blockPosition()),
                        EntitySpawnReason.CONVERSION, new Zombie.ZombieGroupData(false, true));
                zombie.setVillagerData(villager.getVillagerData());
                zombie.setGossips(villager.getGossips().copy());
                zombie.setTradeOffers(villager.getOffers().copy());
                zombie.setVillagerXp(villager.getVillagerXp());
                releasePois(villager);
                if (!from.isSilent()) level.levelEvent(null, 1026, from.blockPosition(), 0);
            }
            case ZOMBIE_VILLAGER_TO_VILLAGER -> cure((ZombieVillager) from, (Villager) to, level);
            case PIGLIN_TO_ZOMBIFIED_PIGLIN, PIGLIN_BRUTE_TO_ZOMBIFIED_PIGLIN,
                    HOGLIN_TO_ZOGLIN -> {
                SoundEvent sound = route == Route.PIGLIN_TO_ZOMBIFIED_PIGLIN
                        ? SoundEvents.PIGLIN_CONVERTED_TO_ZOMBIFIED
                        : route == Route.PIGLIN_BRUTE_TO_ZOMBIFIED_PIGLIN
                                ? SoundEvents.PIGLIN_BRUTE_CONVERTED_TO_ZOMBIFIED
                                : SoundEvents.HOGLIN_CONVERTED_TO_ZOMBIFIED;
                // The sound is played from the old mob's position and with its voice pitch.
                from.playSound(sound, 1, from.getVoicePitch());
                moveEquipment(from, to);
                // 200 ticks is ten seconds of nausea at level I.
                to.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 200, 0));
            }
            case MOOSHROOM_TO_COW -> {
                level.playSound(null, from, SoundEvents.MOOSHROOM_SHEAR, from.getSoundSource(), 1, 1);
                level.sendParticles(ParticleTypes.EXPLOSION,
                        from.getX(), from.getY(0.5), from.getZ(), 1, 0, 0, 0, 0);
            }
            case TADPOLE_TO_FROG -> from.playSound(SoundEvents.TADPOLE_GROW_UP, 0.15f, 1f);
            default -> {}
        }
    }

    /** A cured villager keeps the zombie's villager data, gossips, trades and experience. */
    private static void cure(ZombieVillager zombie, Villager villager, ServerLevel level)
    {
        // the zombie's gossips and offers are read back from its saved data
        var scratch = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,
                level.registryAccess());
        zombie.saveWithoutId(scratch);
        CompoundTag old = scratch.buildResult();

        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack item = zombie.getItemBySlot(slot);
            if (item.isEmpty()) continue;
            float drop = zombie.getDropChances().byEquipment(slot);
            // Items that prevent armour change always move to the villager.
            if (EnchantmentHelper.has(item, EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE)) {
                villager.setItemSlot(slot, item.copyAndClear());
            } else if (drop > 1f) {
                villager.setItemSlot(slot, item.copyAndClear());
                villager.setDropChance(slot, drop);
            }
        }

        villager.setVillagerDataFinalized(zombie.getVillagerDataFinalized());
        villager.setVillagerData(zombie.getVillagerData());
        var ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        // With no saved Gossips or Offers key, the villager keeps its own defaults.
        if (old.contains("Gossips")) {
            // Parse errors are dropped. A partial result is still applied.
            GossipContainer.CODEC.parse(ops, old.get("Gossips"))
                    .resultOrPartial(e -> {}).ifPresent(villager::setGossips);
        }
        if (old.contains("Offers")) {
            MerchantOffers.CODEC.parse(ops, old.get("Offers"))
                    .resultOrPartial(e -> {}).ifPresent(villager::setOffers);
        }
        villager.setVillagerXp(zombie.getVillagerXp());
        // The brain is refreshed after finalizeSpawn and the data transfer, so it is rebuilt for
        // the restored profession.
        villager.finalizeSpawn(level, level.getCurrentDifficultyAt(villager.blockPosition()),
                EntitySpawnReason.CONVERSION, null);
        villager.refreshBrain(level);
        villager.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 200, 0));
        if (!zombie.isSilent()) level.levelEvent(null, 1027, zombie.blockPosition(), 0);
    }

    private static void moveEquipment(Mob from, Mob to)
    {
        to.setCanPickUpLoot(from.canPickUpLoot());
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack item = from.getItemBySlot(slot);
            if (!item.isEmpty()) {
                // copyAndClear empties the old slot, so each item exists on only one of the two
                // mobs.
                to.setItemSlot(slot, item.copyAndClear());
                to.setDropChance(slot, from.getDropChances().byEquipment(slot));
            }
        }
    }

    private static void releasePois(Villager villager)
    {
        // Frees the villager's claimed points of interest so other villagers can take them once
        // this one is gone.
        villager.releasePoi(MemoryModuleType.HOME);
        villager.releasePoi(MemoryModuleType.JOB_SITE);
        villager.releasePoi(MemoryModuleType.POTENTIAL_JOB_SITE);
        villager.releasePoi(MemoryModuleType.MEETING_POINT);
    }

    /**
     * Calls Zombie's private handleAttributes through reflection to roll the
     * attributes of a mutated zombie; does nothing if the method was not found.
     */
    private static void handleAttributes(Zombie zombie)
    {
        if (HANDLE_ATTRIBUTES == null) return;
        try {
            // Attribute rolls scale with the special multiplier of the local difficulty at the
            // zombie's position.
            HANDLE_ATTRIBUTES.invoke(zombie,
                    ((ServerLevel) zombie.level()).getCurrentDifficultyAt(zombie.blockPosition()).getSpecialMultiplier(),
                    EntitySpawnReason.CONVERSION);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogUtils.getLogger().warn("Could not roll the attributes of a mutated {}", zombie.getType(), e);
        }
    }

    /**
     * Returns whether the legacy key was present and removed.
     */
    public static boolean clearLegacy(Entity entity)
    {
        if (!entity.getPersistentData().contains(LEGACY_KEY)) return false;
        entity.getPersistentData().remove(LEGACY_KEY);
        return true;
    }

    /** Removes the legacy mutation key from entities joining a server level. */
    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event)
    {
        // Persistent data is handled on the server only.
        if (event.getLevel().isClientSide()) return;
        clearLegacy(event.getEntity());
    }
}
