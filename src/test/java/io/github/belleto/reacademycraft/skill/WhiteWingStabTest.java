/*
 * Checks that White Wing Stab hits at once on a press and repeats once per interval while the key
 * is held. Blocks in the line stop stabs below half proficiency, a retap waits out the interval,
 * and too little CP refuses the cast. sent captures the DarkWingAction payloads sent during a key
 * press.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.network.DarkWingAction;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class WhiteWingStabTest extends DarkTest {
    @Test
    void pressStabsAtOnceThenOncePerIntervalWhileHeld() {
        ServerPlayer p = player(1, "white_wing_stab");
        PlayerAbilityData d = TestGame.data(p);
        Zombie z = zombie(0.5, 4.5);
        float cp = d.getCp();
        List<DarkWingAction> wings = sent(p, DarkWingAction.class, () -> key(0, true));
        // The first stab takes the zombie from 20 to 14 health and costs 80 CP, 12 overload and
        // 0.001 proficiency.
        assertEquals(14, z.getHealth(), 1e-3);
        assertEquals(cp - 80, d.getCp(), 1e-3);
        assertEquals(12, d.getOverload(), 1e-3);
        assertEquals(0.001F, d.getProficiency(DarkMatter.STAB), 1e-6);
        assertEquals(DarkWingAction.STAB, wings.get(0).kind());
        // No second stab lands after 11 ticks; it lands on the 12th, dealing the damage for GAIN
        // proficiency.
        TestGame.ticks(11);
        assertEquals(14, z.getHealth(), 1e-3);
        TestGame.ticks(1);
        float left = 14 - WhiteWingStab.damage(WhiteWingStab.GAIN);
        assertEquals(left, z.getHealth(), 1e-3);
        key(0, false);
        // After release, 30 ticks bring no further damage.
        TestGame.ticks(30);
        assertEquals(left, z.getHealth(), 1e-3);
    }

    @Test
    void blocksCutTheLineBelowHalfProficiencyRetapWaitsTheIntervalAndShortCpRefuses() {
        ServerPlayer p = player(1, "white_wing_stab");
        PlayerAbilityData d = TestGame.data(p);
        Zombie z = zombie(0.5, 4.5);
        // The stone at (0, 65, 2) stands between the player and the zombie at z 4.5.
        BlockPos wall = new BlockPos(0, 65, 2);
        p.level().setBlock(wall, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        try {
            // At starting proficiency the block stops the stab, and the zombie stays at 20.
            tap(0);
            assertEquals(20, z.getHealth(), 1e-3);
            // After 0.5 proficiency is added and 12 ticks pass, the next tap goes through the
            // stone.
            d.addProficiency(DarkMatter.STAB, 0.5F);
            TestGame.ticks(12);
            float hp = 20 - WhiteWingStab.damage(d.getProficiency(DarkMatter.STAB));
            tap(0);
            assertEquals(hp, z.getHealth(), 1e-3);
            // A retap before the interval does no damage.
            tap(0);
            assertEquals(hp, z.getHealth(), 1e-3);
            // Once the interval has passed, the zombie dies.
            TestGame.ticks(WhiteWingStab.interval(d.getProficiency(DarkMatter.STAB)));
            assertFalse(z.isAlive());
        } finally {
            p.level().setBlock(wall, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        // Leaves 30 CP, below the 80 one stab costs.
        d.consume(DarkMatter.STAB, d.getCp() - 30, 0, false);
        TestGame.ticks(12);
        assertEquals(List.of("academy.cast.cp"), tap(0));
    }
}
