/*
 * Checks, inside the shared test game, the outcomes the mod's mixins give to vanilla code paths:
 * unloading chunks, consuming an item, food ticks, arrow collisions and mouse turning. Each test
 * gets a player from TestGame, provokes the path and advances whole ticks before asserting. Tests
 * that add entities or press keys undo that in finally blocks, so a failure does not disturb later
 * tests.
 */
package io.github.belleto.reacademycraft;

import static org.junit.jupiter.api.Assertions.*;

import host.ExampleHost;
import io.github.belleto.reacademycraft.client.TerminalHud;
import io.github.belleto.reacademycraft.skill.DarkBody;
import io.github.belleto.reacademycraft.skill.DarkMatterBeetles;
import io.github.belleto.reacademycraft.skill.Keys;
import io.github.belleto.reacademycraft.world.AcademyEffects;
import io.github.belleto.reacademycraft.world.entity.DarkMatterBeetle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** The mod's mixins as the host's agent weaves them (tests cannot live in the mixin package, which mixin owns). */
class MixinsTest {
    @Test
    void unloadBatchEndsAtTheQueueSizeItStartedWith() {
        ServerPlayer p = TestGame.fresh();
        // A position of 40.5, 40.5 puts the player in chunk 2,2, since 40 / 16 rounds down to 2.
        // That is the chunk queued first below.
        p.snapTo(40.5, 64, 40.5, 0, 0);
        ChunkMap chunks = p.level().chunkMap;
        chunks.scheduleUnload(2, 2); // the player's chunk: kept, back to the queue
        chunks.scheduleUnload(9, 9);
        int[] asked = {0};
        // The counter records how often the batch asked whether to go on. The assert expects 3
        // rather than 1000: the kept chunk went back into the queue, yet the batch still stops
        // after the entries it started with.
        chunks.processUnloads(() -> ++asked[0] < 1000);
        assertEquals(3, asked[0]);
        assertTrue(chunks.isUnloadPending(2, 2));
        assertFalse(chunks.isUnloadPending(9, 9));
        // Moving the player to chunk 0,0 frees chunk 2,2, so one tick later it is no longer
        // pending.
        p.snapTo(0.5, 64, 0.5, 0, 0);
        TestGame.ticks(1);
        assertFalse(chunks.isUnloadPending(2, 2));
    }

    @Test
    void drinkingMilkClearsEffectsButNotHeaven() {
        ServerPlayer p = TestGame.fresh();
        p.addEffect(new MobEffectInstance(AcademyEffects.HEAVEN, 200, 0));
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
        // This runs the consume path directly on an arbitrary stack. The asserts expect it to
        // clear POISON while HEAVEN survives.
        new Consumable(1.6F, true).onConsume(p.level(), p, new ItemStack(Items.GOLDEN_SWORD));
        assertFalse(p.hasEffect(MobEffects.POISON));
        assertTrue(p.hasEffect(AcademyEffects.HEAVEN));
        assertTrue(p.removeEffect(AcademyEffects.HEAVEN)); // the scope closed with the consume
    }

    @Test
    void darkBodyClearsBuiltUpExhaustion() {
        ServerPlayer p = TestGame.learned("dark_matter", 5, "dark_matter_body");
        DarkBody.transform(p);
        FoodData food = p.getFoodData();
        food.setFoodLevel(3);
        // 40 exhaustion is many times the 4 that vanilla turns into one point of saturation or
        // food loss. The body must drop it, not merely stop it from burning.
        food.addExhaustion(40);
        TestGame.ticks(1);
        assertEquals(20, food.getFoodLevel());
        assertEquals(5f, food.getSaturationLevel());
        TestGame.data(p).setAbility(p, TestGame.academy("electromaster")); // the body ends
        // Had the exhaustion only been held back, this first tick after the body ends would burn
        // it off the saturation.
        TestGame.ticks(1);
        assertEquals(5f, food.getSaturationLevel()); // nothing was left to burn
    }

    @Test
    void ownersArrowsPassTheirBeetleOthersStopAtIt() {
        ServerPlayer p = Keys.player("dark_matter", "dark_matter_beetle");
        // A press and release of key 0 casts the beetle skill. Waiting EMERGE_TICKS + 1 lets the
        // beetle finish emerging so it shows up among the live ones.
        Keys.key(0, true);
        Keys.key(0, false);
        TestGame.ticks(DarkMatterBeetle.EMERGE_TICKS + 1);
        DarkMatterBeetle beetle = DarkMatterBeetles.live(p).get(0);
        Mob cow = TestGame.spawn(EntityTypes.COW, 0, 64, 0);
        try {
            // An ownerless arrow stops at the beetle, so the cow stays at full health.
            assertTrue(shoot(null, beetle, cow));
            assertEquals(cow.getMaxHealth(), cow.getHealth());
            // The owner's arrow passes through the beetle and hurts the cow.
            shoot(p, beetle, cow);
            assertTrue(cow.getHealth() < cow.getMaxHealth());
        } finally {
            Keys.done();
        }
    }

    /**
     * An arrow flying 5 blocks a tick through the beetle's centre at the cow just behind it, for one tick; whether it
     * stopped (it is taken away either way).
     */
    private static boolean shoot(Entity owner, DarkMatterBeetle beetle, Mob cow) {
        Vec3 centre = beetle.getBoundingBox().getCenter();
        // The arrow starts 2 blocks before the centre and the cow stands 2 past it, so one 5-block
        // tick crosses both. Math.max keeps the cow on the floor at y 64 even when the beetle
        // floats low.
        cow.snapTo(centre.x + 2, Math.max(64, centre.y - 0.7), centre.z, 0, 0);
        Arrow arrow = EntityTypes.ARROW.create(beetle.level(), null);
        arrow.setOwner(owner);
        arrow.snapTo(centre.x - 2, centre.y, centre.z, 0, 0);
        arrow.setDeltaMovement(5, 0, 0);
        beetle.level().addFreshEntity(arrow);
        TestGame.ticks(1);
        boolean stopped = arrow.isRemoved();
        // The arrow is discarded whether it stopped or not, so no arrow is left to hit anything in
        // the next shot or test.
        arrow.discard();
        return stopped;
    }

    @Test
    void openTerminalHoldsTheViewAndTheTurnMovesItsCursor() {
        ServerPlayer p = TestGame.fresh();
        ExampleHost host = TestGame.host();
        LocalPlayer me = host.client.player;
        // Installs the terminal, then one press and release of its key opens the HUD.
        host.line("/academy terminal install");
        host.line("key key.academy.terminal down");
        host.line("key key.academy.terminal up");
        assertTrue(TerminalHud.isOpen());
        host.client.mouseHandler.onMove(-200, -100); // 30 degrees left, 15 up
        TestGame.ticks(1);
        // The view stays at yaw 0 and pitch 0: while the HUD is open the mouse turn moved its
        // cursor, not the camera.
        assertEquals(0f, me.getYRot());
        assertEquals(0f, me.getXRot());
        // The cursor is now over the first app, the skill tree, which the server opens as a menu.
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(0, 1, 0));
        TestGame.ticks(1);
        assertFalse(TerminalHud.isOpen());
        // A menu other than the player's inventory is now open, so the click reached the server.
        assertNotSame(p.inventoryMenu, p.containerMenu);
    }
}
