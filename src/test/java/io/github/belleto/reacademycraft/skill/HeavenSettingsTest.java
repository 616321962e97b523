/*
 * Exercises HeavenSettings directly, without a running game. apply takes key/value strings and
 * must return false and leave no trace for every edit it refuses. load takes a hand-built NBT tag
 * and must drop the kinds of values apply refuses. The player list is checked for name truncation,
 * the MAX_PLAYERS cap, and removal through AUTO. Equality is always judged by comparing saved
 * tags.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.skill.HeavenSettings.Choice;
import io.github.belleto.reacademycraft.skill.HeavenSettings.Pair;
import io.github.belleto.reacademycraft.skill.HeavenSettings.Phenomenon;
import io.github.belleto.reacademycraft.skill.HeavenSettings.PlayerMode;
import io.github.belleto.reacademycraft.skill.HeavenSettings.Target;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import org.junit.jupiter.api.Test;

/** The rules of the Heaven settings edits (job 15): what apply takes, refuses, and what a load keeps. */
class HeavenSettingsTest {
    @Test
    void applyRefusesUnknownMalformedUnchangedAndForbiddenEdits() {
        HeavenSettings s = new HeavenSettings();
        // Each pair is refused for its own reason: an unknown segment, a value the option does not
        // take, a key with a missing or extra part, or a target the option does not allow.
        for (String[] refused : new String[][] {
                {"effect.beetle.attack", "bane"}, {"effect.self.attack", "up"}, {"effect.self.speed", "boon"},
                {"effect.self.attack.x", "boon"}, {"effect.hostile.move", "bane"}, {"phen.dark.target.hostile", "on"},
                {"phen.mutation.target.self", "on"}, {"phen.burn.target.beetle", "on"}, {"phen.burn.on", "yes"},
                {"phen.burn.freq", "on"}, {"phen.fog.on", "off"}, {"phen.burn.target", "on"},
                {"frame.status.freq", "fast"}, {"frame.glow.freq", "low"}, {"player.x", "ally"}}) {
            assertFalse(s.apply(refused[0], refused[1]), refused[0] + "=" + refused[1]);
        }
        // Refused edits leave nothing behind: the save still equals that of a fresh instance.
        assertEquals(new HeavenSettings().save(), s.save());
        // These accepted edits are read back through choice, enabled, targets and frameFrequency
        // just below.
        assertTrue(s.apply("effect.hostile.move", "off"));
        assertTrue(s.apply("effect.beetle.move", "boon"));
        assertTrue(s.apply("phen.glow.target.beetle", "on"));
        assertTrue(s.apply("phen.dark.target.self", "on"));
        assertTrue(s.apply("phen.burn.target.hostile", "off"));
        assertTrue(s.apply("phen.lightning.freq", "high"));
        assertTrue(s.apply("frame.status.freq", "low"));
        assertEquals(Choice.OFF, s.choice(Target.HOSTILE, Pair.MOVE));
        assertTrue(s.enabled(Phenomenon.DARK, Target.SELF));
        assertFalse(s.targets(Phenomenon.BURN, Target.HOSTILE));
        assertEquals(HeavenSettings.Frequency.LOW, s.frameFrequency(HeavenSettings.Frame.STATUS));
        // A save, load and save round trip reproduces the same tag, so every accepted edit
        // survives persistence.
        assertEquals(s.save(), HeavenSettings.load(s.save()).save());
    }

    @Test
    void loadDropsWhatEditsWouldRefuseAndPlayersAreCapped() {
        CompoundTag tag = new CompoundTag();
        CompoundTag beetle = new CompoundTag();
        beetle.putString("attack", "bane");
        CompoundTag effects = new CompoundTag();
        effects.put("beetle", beetle);
        tag.put("effects", effects);
        CompoundTag dark = new CompoundTag();
        // Writes the hostile and self bits plus one more bit into dark's mask. The asserts below
        // show load keeps self and drops hostile.
        dark.putInt("targets", Target.HOSTILE.bit() | Target.SELF.bit() | 1 << 9);
        CompoundTag phenomena = new CompoundTag();
        phenomena.put("dark", dark);
        tag.put("phenomena", phenomena);
        tag.put("players", new ListTag());
        HeavenSettings loaded = HeavenSettings.load(tag);
        // The beetle's stored bane is dropped on load, so its attack choice reads BOON, just as
        // apply refused that edit.
        assertEquals(Choice.BOON, loaded.choice(Target.BEETLE, Pair.ATTACK));
        assertTrue(loaded.targets(Phenomenon.DARK, Target.SELF));
        assertFalse(loaded.targets(Phenomenon.DARK, Target.HOSTILE));

        UUID first = UUID.randomUUID();
        // A name longer than 16 characters is cut to its first 16 characters, so
        // "a-name-longer-than-16" becomes "a-name-longer-th".
        assertTrue(loaded.setPlayer(first, PlayerMode.ALLY, "a-name-longer-than-16"));
        assertEquals("a-name-longer-th", loaded.players().get(first).name());
        // Together with first, this fills the list to exactly MAX_PLAYERS entries.
        for (int i = 1; i < HeavenSettings.MAX_PLAYERS; i++) loaded.setPlayer(UUID.randomUUID(), PlayerMode.EXCLUDE, "p" + i);
        // At the cap, a new UUID is refused.
        assertFalse(loaded.setPlayer(UUID.randomUUID(), PlayerMode.ALLY, "late"));
        // At the cap, an entry already listed can still change its mode.
        assertTrue(loaded.setPlayer(first, PlayerMode.EXCLUDE, "a"));
        assertTrue(loaded.setPlayer(first, PlayerMode.AUTO, "a"));
        // Setting AUTO removes the entry, which leaves MAX_PLAYERS - 1.
        assertEquals(HeavenSettings.MAX_PLAYERS - 1, loaded.players().size());
    }
}
