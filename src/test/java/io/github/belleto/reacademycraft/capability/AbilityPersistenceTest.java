/*
 * Checks that a player's ability data survives leaving and rejoining the server, and both kinds of
 * respawn. darkMatterPlayer sets many parts of the data to values that differ from their defaults,
 * so comparing saved tags covers them. The first test compares the whole saved tag and then checks
 * single fields, which give readable failures. The second test respawns twice through PlayerList.
 * The return from the End keeps the data apart from bound direct effects. Death keeps the ability,
 * level, proficiency and settings but clears cooldowns, direct effects and spent CP.
 */
package io.github.belleto.reacademycraft.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.skill.DarkMatterBeetles;
import io.github.belleto.reacademycraft.skill.DirectEffects;
import io.github.belleto.reacademycraft.skill.HeavenSettings;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import org.junit.jupiter.api.Test;

class AbilityPersistenceTest {
    /**
     * The beetle skill's id serves as the proficiency key, the cooldown key and the source of the
     * direct effects.
     */
    private static final Identifier BEETLE = TestGame.academy("dark_matter_beetle");

    /** A dark matter player with proficiency, Heaven settings, beetle choices and a cooldown of its own. */
    private static ServerPlayer darkMatterPlayer() {
        ServerPlayer player = TestGame.learned("dark_matter", 4, "dark_matter_beetle");
        PlayerAbilityData data = TestGame.data(player);
        data.addProficiency(BEETLE, 0.5F);
        data.getHeavenSettings().setPhenomenon(HeavenSettings.Phenomenon.BURN, false);
        data.getHeavenSettings().setFrequency(HeavenSettings.Phenomenon.POISON, HeavenSettings.Frequency.HIGH);
        data.setBeetleStance(DarkMatterBeetles.Stance.FAR);
        // The record is a bare tag holding only a health of 42, the one value checked after
        // reload.
        CompoundTag beetle = new CompoundTag();
        beetle.putFloat("health", 42F);
        ListTag records = new ListTag();
        records.add(beetle);
        data.setBeetleRecords(records);
        data.setCooldown(BEETLE, 100);
        return player;
    }

    @Test
    void abilityStateSurvivesLogoutAndReload() {
        ServerPlayer player = darkMatterPlayer();
        PlayerAbilityData held = TestGame.data(player);
        // The original data object is kept after leaving, so its save can be compared with the one
        // loaded for the rejoined player.
        TestGame.host().leave();
        PlayerAbilityData loaded = TestGame.data(TestGame.host().join(player.getGameProfile().name()));
        // Comparing whole saved tags catches any field that fails to round-trip, including fields
        // not checked below.
        assertEquals(held.save(), loaded.save());
        assertEquals(0.5F, loaded.getProficiency(BEETLE));
        assertFalse(loaded.getHeavenSettings().phenomenonOn(HeavenSettings.Phenomenon.BURN));
        assertEquals(DarkMatterBeetles.Stance.FAR, loaded.getBeetleStance());
        assertEquals(42F, loaded.getBeetleRecords().getCompoundOrEmpty(0).getFloatOr("health", 0F));
    }

    @Test
    void respawnKeepsTheAbilityAndDeathClearsCooldownsAndDirectEffects() {
        ServerPlayer player = darkMatterPlayer();
        DirectEffects.add(player, DirectEffects.Kind.SPEED, 0, 200, BEETLE, null);
        // SPEED lasts 200 ticks, while STRENGTH uses the BOUND duration, which is what the End
        // return drops.
        DirectEffects.add(player, DirectEffects.Kind.STRENGTH, 0, DirectEffects.BOUND, BEETLE, null);
        PlayerList list = TestGame.host().server.getPlayerList();
        // Back from the End: everything but bound direct effects is kept.
        ServerPlayer back = TestGame.host().player = list.respawn(player, true);
        assertEquals(List.of(DirectEffects.Kind.SPEED), DirectEffects.entries(back).stream().map(DirectEffects.Entry::kind).toList());
        // No ticks have passed, so the cooldown is still the 100 set earlier.
        assertEquals(100, TestGame.data(back).getCooldown(BEETLE));

        // Passing false is a death respawn.
        ServerPlayer reborn = TestGame.host().player = list.respawn(back, false);
        PlayerAbilityData data = TestGame.data(reborn);
        assertEquals(TestGame.academy("dark_matter"), data.getAbility());
        assertEquals(4, data.getLevel());
        assertEquals(0.5F, data.getProficiency(BEETLE));
        assertFalse(data.getHeavenSettings().phenomenonOn(HeavenSettings.Phenomenon.BURN));
        assertEquals(0, data.getCooldown(BEETLE));
        // Death refills CP to its maximum.
        assertEquals(data.getMaxCp(), data.getCp());
        assertTrue(DirectEffects.entries(reborn).isEmpty());
    }
}
