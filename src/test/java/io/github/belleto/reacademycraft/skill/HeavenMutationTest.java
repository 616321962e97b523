/*
 * Checks heaven's mutation phenomenon and the HeavenMutation routes it uses. A drawn mutation
 * replaces a zombie with a drowned on the same spot, keeping its health fraction and sending a
 * MUTATE mark. On peaceful, routes with hostile results are refused while routes that only change
 * an entity's state still work. A legacy persistent key is dropped when an entity joins the level.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.network.HeavenMark;
import io.github.belleto.reacademycraft.skill.HeavenMutation.Route;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.cow.MushroomCow;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import org.junit.jupiter.api.Test;

/** Heaven's mutation phenomenon (job 18). */
class HeavenMutationTest {
    @Test
    void drawnMutationTurnsAZombieIntoADrownedKeepingItsHealthShare() {
        ServerPlayer player = HeavenEffectsTest.caster(1);
        // Only MUTATION is enabled, so no other phenomenon acts on the zombie.
        HeavenPhenomenaTest.only(player, HeavenSettings.Phenomenon.MUTATION);
        Zombie zombie = DarkTest.zombie(3, 3);
        // 10 of a zombie's 20 health gives the 0.5 share the drowned must keep.
        zombie.setHealth(10);
        List<HeavenMark> marks = TestGame.payloads(HeavenMark.class, () -> {
            // Ticks one at a time for up to 130 ticks and stops as soon as the zombie is gone.
            for (int i = 0; i < 130 && !zombie.isRemoved(); i++) TestGame.ticks(1);
        });
        assertTrue(zombie.isRemoved());
        // Searches around the old zombie's box for the drowned that replaced it.
        List<Mob> drowned = player.level().getEntitiesOfClass(Mob.class, zombie.getBoundingBox().inflate(1),
                m -> m.getType() == EntityTypes.DROWNED);
        assertEquals(1, drowned.size());
        assertEquals(zombie.position(), drowned.get(0).position());
        assertEquals(0.5, drowned.get(0).getHealth() / drowned.get(0).getMaxHealth(), 1e-4);
        // The last mark sent must point at the new drowned's id.
        assertEquals(new HeavenMark(drowned.get(0).getId(), HeavenMark.MUTATE, 16), marks.get(marks.size() - 1));
    }

    @Test
    void peacefulRefusesHostileResultsWhileStateRoutesFlipInPlace() {
        DarkTest.player(1);
        Villager villager = TestGame.spawn(EntityTypes.VILLAGER, 2, 64, 2);
        MushroomCow cow = TestGame.spawn(EntityTypes.MOOSHROOM, -2, 64, 2);
        Creeper creeper = TestGame.spawn(EntityTypes.CREEPER, 2, 64, -2);
        ServerLevel level = (ServerLevel) villager.level();
        // A villager offers two routes, in this order.
        assertEquals(List.of(Route.VILLAGER_TO_WITCH, Route.VILLAGER_TO_ZOMBIE_VILLAGER), HeavenMutation.routes(villager));
        level.setDifficulty(Difficulty.PEACEFUL);
        try {
            // On peaceful the villager has no routes and convert returns null, the creeper is not
            // eligible, and the mooshroom still flips in place and is returned.
            assertEquals(List.of(), HeavenMutation.routes(villager));
            assertNull(HeavenMutation.convert(villager, Route.VILLAGER_TO_WITCH));
            assertFalse(HeavenMutation.eligible(creeper));
            assertSame(cow, HeavenMutation.convert(cow, Route.MOOSHROOM_RED_TO_BROWN));
            assertEquals(MushroomCow.Variant.BROWN, cow.getVariant());
        } finally {
            // Difficulty is restored in finally, so later conversions and tests run on normal.
            level.setDifficulty(Difficulty.NORMAL);
        }
        // Charging a creeper keeps the same entity; once powered, it has no routes left.
        assertSame(creeper, HeavenMutation.convert(creeper, Route.CREEPER_CHARGE));
        assertTrue(creeper.isPowered());
        assertEquals(List.of(), HeavenMutation.routes(creeper));
        // Converting to a witch removes the villager, and the witch is made persistent.
        Mob witch = HeavenMutation.convert(villager, Route.VILLAGER_TO_WITCH);
        assertEquals(EntityTypes.WITCH, witch.getType());
        assertTrue(villager.isRemoved() && witch.isPersistenceRequired());
    }

    @Test
    void legacyMutationKeyIsDroppedWhenAnEntityJoins() {
        ServerLevel level = TestGame.host().server.overworld();
        // Created without being added, so the keys can be set before the entity joins.
        Zombie zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        zombie.getPersistentData().putBoolean(HeavenMutation.LEGACY_KEY, true);
        zombie.getPersistentData().putBoolean("kept", true);
        // Adding the entity makes it join; only the legacy key is dropped and the other key stays.
        level.addFreshEntity(zombie);
        assertFalse(zombie.getPersistentData().contains(HeavenMutation.LEGACY_KEY));
        assertTrue(zombie.getPersistentData().contains("kept"));
        zombie.discard();
    }
}
