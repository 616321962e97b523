/*
 * Checks Dark Matter Air Cannon. Pressing pays CP, overload and cooldown at once, and the released
 * wave hits only what is in its cone, once, pushing it away. The ray and the stab queue behind the
 * wave.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.network.DarkWingAction;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.zombie.Zombie;
import org.junit.jupiter.api.Test;

class DarkMatterAirCannonTest extends DarkTest {
    @Test
    void castPaysThenTheConeWaveHitsOnceAndPushesAway() {
        ServerPlayer p = player(3, "dark_matter_air_cannon");
        PlayerAbilityData d = TestGame.data(p);
        Zombie front = zombie(0.5, 5.5);
        // Beside the caster, outside the cone along +z, so it must stay at full health.
        Zombie side = zombie(-4.5, 0.5);
        float cp = d.getCp();
        key(0, true);
        assertEquals(cp - 240, d.getCp(), 1e-3);
        assertEquals(24, d.getOverload(), 1e-3);
        assertEquals(80, d.getCooldown(DarkMatter.AIR_CANNON), 1);
        key(0, false);
        TestGame.ticks(7);
        assertFalse(DarkMatterAirCannon.active(p));
        assertEquals(10, 20 - front.getHealth(), 1e-3);
        // Pushed along +z, away from the caster.
        assertTrue(front.getDeltaMovement().z > 0.3, "pushed " + front.getDeltaMovement());
        assertEquals(20, side.getHealth(), 1e-3);
        assertEquals(DarkMatterAirCannon.GAIN_PER_TARGET, d.getProficiency(DarkMatter.AIR_CANNON), 1e-6);
    }

    @Test
    void rayQueuesBehindTheWaveStabStopsTheRayAndAStabHeldThroughTheWaveFollowsIt() {
        ServerPlayer p = player(3, "dark_matter_air_cannon", "dark_matter_ray", "white_wing_stab");
        tap(0);
        tap(1);
        assertFalse(DarkMatterRay.active(p));
        // The ray pressed during the wave starts only once the wave is over.
        TestGame.ticks(6);
        assertTrue(DarkMatterRay.active(p));
        assertEquals(List.of("academy.cast.cooldown"), tap(0));
        tap(2);
        assertFalse(DarkMatterRay.active(p));
        // Waits out the cannon's cooldown before the second cast.
        TestGame.ticks(80);
        tap(0);
        // Holding the stab key during the wave sends no stab; the stab only follows once the wave
        // ends six ticks later.
        assertTrue(sent(p, DarkWingAction.class, () -> key(2, true)).stream()
                .noneMatch(a -> a.kind() == DarkWingAction.STAB));
        assertTrue(sent(p, DarkWingAction.class, () -> TestGame.ticks(6)).stream()
                .anyMatch(a -> a.kind() == DarkWingAction.STAB));
        key(2, false);
    }
}
