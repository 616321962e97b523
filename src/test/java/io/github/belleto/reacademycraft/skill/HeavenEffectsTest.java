/*
 * Checks the boons and banes a manifested heaven area applies, and provides the caster, visitor
 * and edit helpers used by the other Heaven tests. Settings keys pair a class of target, self,
 * hostile, other or ally, with a stat, and take the value boon or bane. edit applies them to the
 * caster's settings and calls markDirty before the test ticks. Results are compared with base
 * attribute values or full health.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import io.github.belleto.reacademycraft.TestGame;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import org.junit.jupiter.api.Test;

/** Heaven's area boons and banes (job 16), and the setup the other Heaven tests share. */
public class HeavenEffectsTest {
    /** A level-5 dark-matter user with full CP and this Heaven proficiency, its area manifested on a cleared arena. */
    public static ServerPlayer caster(float proficiency) {
        // Proficiency is added before the tap, so the area is manifested at that proficiency.
        ServerPlayer player = DarkTest.player(5, "heaven_manifest");
        TestGame.data(player).addProficiency(DarkMatter.HEAVEN, proficiency);
        DarkTest.tap(0);
        assertTrue(HeavenManifest.active(player));
        return player;
    }

    /** Another player logged in at x, z without a client of its own; log it out with PlayerList.remove. */
    public static ServerPlayer visitor(String name, double x, double z) {
        MinecraftServer server = TestGame.host().server;
        ServerPlayer other = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        other.snapTo(x, 64, z, 0, 0);
        server.getPlayerList().placeNewPlayer(other);
        return other;
    }

    /** Applies key/value edits to the caster's held settings, as the settings payload does. */
    static void edit(ServerPlayer caster, String... pairs) {
        // Pairs are read two at a time, so an odd count would index past the end. The assertion
        // message names any key apply rejects.
        for (int i = 0; i < pairs.length; i += 2) {
            assertTrue(TestGame.data(caster).getHeavenSettings().apply(pairs[i], pairs[i + 1]), pairs[i]);
        }
        // Each change is followed by markDirty before ticking; the tests rely on this for new
        // settings to apply.
        HeavenManifest.markDirty();
    }

    @Test
    void areaSlowsHostilesHealsTheCasterAndHurtsOverTime() {
        ServerPlayer player = caster(0);
        edit(player, "effect.self.life", "boon", "effect.hostile.life", "bane");
        Zombie inside = DarkTest.zombie(3, 3), outside = DarkTest.zombie(14, 14);
        // The caster is hurt by 6 first, so the regeneration can be measured.
        player.hurtServer(player.level(), player.damageSources().generic(), 6);
        TestGame.ticks(45);
        // A zombie's 0.23 movement speed slowed by 15 percent gives 0.1955.
        assertEquals(0.23 * (1 - 0.15), inside.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-3);
        assertEquals(0.23, outside.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        // 45 ticks is over two seconds, so at 2 per second the zombie loses at least 4 of its 20.
        // The caster, at 14 after the hit, regains at least 2.
        assertTrue(inside.getHealth() <= 16, "damage over time, 2 a second: " + inside.getHealth());
        assertEquals(20, outside.getHealth());
        assertTrue(player.getHealth() >= 16, "regeneration, 1 a second: " + player.getHealth());
    }

    @Test
    void boonsAndBanesScaleDamageDealtAndTakenAndAttackSpeed() {
        ServerPlayer player = caster(0);
        edit(player, "effect.self.attack", "boon", "effect.self.tempo", "boon",
                "effect.hostile.attack", "bane", "effect.hostile.defense", "bane");
        Zombie zombie = DarkTest.zombie(3, 3);
        TestGame.ticks(5);
        zombie.hurtServer(player.level(), player.damageSources().source(DamageTypes.PLAYER_ATTACK, player, player), 10);
        // The caster's attack boon and the hostile defense bane each multiply by 1.1, so 10
        // becomes 12.1 and leaves 7.9 health.
        assertEquals(20 - 10 * 1.1 * 1.1, zombie.getHealth(), 1e-3);
        player.hurtServer(player.level(), player.damageSources().source(DamageTypes.MOB_ATTACK, zombie, zombie), 10);
        // The hostile attack bane scales the zombie's 10 damage to 9, leaving 11.
        assertEquals(20 - 10 * 0.9, player.getHealth(), 1e-3);
        // The tempo boon divides the base attack speed of 4 by 0.9, giving about 4.444.
        assertEquals(4 / 0.9, player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-3);
    }

    @Test
    void otherPlayersTakeTheirModesClass() {
        ServerPlayer player = caster(0);
        ServerPlayer visitor = visitor("Visitor", 4, 0);
        double base = visitor.getAttributeValue(Attributes.MOVEMENT_SPEED);
        try {
            edit(player, "effect.other.move", "boon", "effect.ally.move", "bane");
            TestGame.ticks(5);
            // An unlisted player gets the other-class boon, x1.1; marked ALLY, the ally bane,
            // x0.85; marked EXCLUDE, nothing.
            assertEquals(base * 1.1, visitor.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-4);
            HeavenSettings settings = TestGame.data(player).getHeavenSettings();
            settings.setPlayer(visitor.getUUID(), HeavenSettings.PlayerMode.ALLY, "Visitor");
            HeavenManifest.markDirty();
            TestGame.ticks(1);
            assertEquals(base * 0.85, visitor.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-4);
            settings.setPlayer(visitor.getUUID(), HeavenSettings.PlayerMode.EXCLUDE, "Visitor");
            HeavenManifest.markDirty();
            TestGame.ticks(1);
            assertEquals(base, visitor.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        } finally {
            TestGame.host().server.getPlayerList().remove(visitor);
        }
    }
}
