/*
 * Has an add-on listener on SkillReflectEvent turn a railgun shot aside when the shot reaches the
 * first zombie in its path. The zombie it would hit and the one behind it keep full health, and
 * the zombie the new direction points at takes the damage the listener set. The listener also
 * checks that setReflection refuses a zero direction and a negative damage. The listener is
 * unregistered in finally, so later tests never see it.
 */
package io.github.belleto.reacademycraft.event;

import static org.junit.jupiter.api.Assertions.*;

import io.github.belleto.reacademycraft.TestGame;
import java.util.function.Consumer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SkillReflectEventTest {
    @AfterEach
    void discardMobs() {
        TestGame.discardMobs();
    }

    @Test
    void anAddonReflectsTheRailgunShotAside() {
        ServerPlayer player = TestGame.learned("electromaster", 4, "railgun");
        TestGame.data(player).respawn(); // full CP for the shot
        // The first and behind zombies lie on one line along z at x 0.5; aside shares first's z
        // and sits 6 blocks along +x, the way the (2, 0, 0) direction from first points.
        Zombie first = TestGame.spawn(EntityTypes.ZOMBIE, 0.5, 64, 5.5);
        Zombie aside = TestGame.spawn(EntityTypes.ZOMBIE, 6.5, 64, 5.5);
        Zombie behind = TestGame.spawn(EntityTypes.ZOMBIE, 0.5, 64, 9.5);
        Consumer<SkillReflectEvent> mirror = e -> {
            if (e.target() != first) return;
            assertTrue(e.damage() > 0);
            assertThrows(IllegalArgumentException.class, () -> e.setReflection(player, Vec3.ZERO));
            assertThrows(IllegalArgumentException.class, () -> e.setReflection(player, new Vec3(1, 0, 0), -1));
            // A damage of 5 makes the result exact: aside ends at max health minus 5.
            e.setReflection(player, new Vec3(2, 0, 0), 5);
        };
        NeoForge.EVENT_BUS.addListener(mirror);
        try {
            // The skill key is held for 25 ticks and then released, with the listener still
            // registered the whole time.
            TestGame.host().line("key key.academy.skill_1 down");
            TestGame.ticks(25);
            TestGame.host().line("key key.academy.skill_1 up");
        } finally {
            NeoForge.EVENT_BUS.unregister(mirror);
        }
        assertEquals(first.getMaxHealth(), first.getHealth());
        assertEquals(behind.getMaxHealth(), behind.getHealth());
        assertEquals(aside.getMaxHealth() - 5, aside.getHealth());
    }
}
