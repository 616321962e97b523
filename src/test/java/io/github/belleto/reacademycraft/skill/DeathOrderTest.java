/*
 * Checks how a player's death interacts with the DirectEffects ledger, add-on sessions and other
 * mods' LivingDeathEvent listeners. In the dark-body case, lethal damage must turn into a
 * dark-body state that keeps SPEED, drops BLINDNESS and makes the client HUD hide the health, food
 * and air bars. A plain death must empty the ledger and stop an add-on session. The last test adds
 * one listener that cancels every death and a lowest-priority one that records the final cancel
 * flag. Together they show which kills override another mod's cancel.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.*;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.client.ClientDarkBody;
import java.util.function.Consumer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DeathOrderTest {
    static final Identifier SKILL = TestGame.academy("body_intensify");

    /**
     * Posts a pre-render event for one GUI layer and reports whether any listener cancelled it;
     * this is how the test sees which layers the HUD suppresses.
     */
    static boolean hidden(Identifier layer) {
        return NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer)).isCanceled();
    }

    @AfterEach
    void discardMobs() {
        TestGame.discardMobs();
    }

    @Test
    void darkBodyCancelsDeathSoLaterHooksKeepStateAndTheHudHidesBars() {
        ServerPlayer player = TestGame.learned("dark_matter", 5, "dark_matter_body");
        // Both entries come from the same skill id, yet only BLINDNESS is expected to vanish, so
        // what survives dark body depends on the kind and not on the source.
        DirectEffects.add(player, DirectEffects.Kind.SPEED, 0, 200, SKILL, null);
        DirectEffects.add(player, DirectEffects.Kind.BLINDNESS, 0, 200, SKILL, null);
        assertFalse(hidden(VanillaGuiLayers.PLAYER_HEALTH));
        // 1000 damage is beyond any normal health pool, so the player can only survive if the
        // dark-body handling cancels the death.
        player.hurtServer(player.level(), player.damageSources().generic(), 1000);
        assertTrue(player.isAlive());
        assertTrue(TestGame.data(player).isDarkBody());
        assertTrue(DirectEffects.has(player, DirectEffects.Kind.SPEED));
        assertFalse(DirectEffects.has(player, DirectEffects.Kind.BLINDNESS));
        // One tick lets the dark-body state reach the client before ClientDarkBody and the HUD
        // layers are queried.
        TestGame.ticks(1);
        assertTrue(ClientDarkBody.active());
        assertTrue(hidden(VanillaGuiLayers.PLAYER_HEALTH) && hidden(VanillaGuiLayers.FOOD_LEVEL) && hidden(VanillaGuiLayers.AIR_LEVEL));
        // The hotbar stays visible, which shows only the listed bars are hidden and not the whole
        // HUD.
        assertFalse(hidden(Identifier.withDefaultNamespace("hotbar")));
    }

    @Test
    void plainDeathClearsLedgerAndEndsAddonSessions() {
        ServerPlayer player = TestGame.addonUser();
        DirectEffects.add(player, DirectEffects.Kind.SPEED, 0, 200, SKILL, null);
        // The skill key is held before the death so that an add-on session is running; the log's
        // last entry then shows the session stopped with INELIGIBLE. The key is released
        // afterwards so its state does not leak into other tests.
        TestGame.host().line("key key.academy.skill_1 down");
        player.hurtServer(player.level(), player.damageSources().generic(), 1000);
        assertFalse(player.isAlive());
        assertFalse(DirectEffects.has(player, DirectEffects.Kind.SPEED));
        assertEquals("stop:INELIGIBLE", TestGame.ADDON_LOG.getLast());
        TestGame.host().line("key key.academy.skill_1 up");
    }

    @Test
    void onlyFullPierceKillsOverrideAnotherModsDeathCancel() {
        ServerPlayer player = TestGame.learned("dark_matter", 5, "white_wing_stab");
        Zombie rail = TestGame.spawn(EntityTypes.ZOMBIE, 3.5, 64, 0.5);
        Zombie stab = TestGame.spawn(EntityTypes.ZOMBIE, 3.5, 64, 2.5);
        // A one-element array lets the lambda below write its result out, because lambdas can only
        // capture effectively final locals.
        boolean[] cancelled = new boolean[1];
        Consumer<LivingDeathEvent> totem = e -> e.setCanceled(true);
        Consumer<LivingDeathEvent> last = e -> cancelled[0] = e.isCanceled();
        NeoForge.EVENT_BUS.addListener(totem);
        // Registered at LOWEST with receiveCancelled true, so it runs after the cancelling
        // listener and the mod's own handlers and records the final flag.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LivingDeathEvent.class, last);
        try {
            for (LivingEntity zombie : new LivingEntity[] {rail, stab}) {
                DirectEffects.add(zombie, DirectEffects.Kind.SPEED, 0, 200, SKILL, null);
                SkillCombat.attack(player, zombie, TestGame.academy(zombie == rail ? "railgun" : "white_wing_stab"), 1000);
                // A railgun kill stays cancelled and the zombie keeps its SPEED entry; a
                // white_wing_stab kill clears the cancel and the zombie loses the entry.
                assertEquals(zombie == rail, cancelled[0]);
                assertEquals(zombie == rail, DirectEffects.has(zombie, DirectEffects.Kind.SPEED));
            }
        } finally {
            // Unregistering in finally matters, because the cancelling listener would otherwise
            // stop every later death in the shared game.
            NeoForge.EVENT_BUS.unregister(totem);
            NeoForge.EVENT_BUS.unregister(last);
        }
    }
}
