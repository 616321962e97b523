/*
 * Checks that an ability interferer with stored energy blocks a nearby player's casts until that
 * player's name is whitelisted. The whitelist is set from the client through InterfererWhitelist
 * against the menu that is open. The block is placed near the player and removed in finally. The
 * test ends by checking that decoding refuses an over-long name.
 */
package io.github.belleto.reacademycraft.network;

import static org.junit.jupiter.api.Assertions.*;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.skill.Keys;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.world.AcademyCapabilities;
import io.github.belleto.reacademycraft.world.block.entity.AbilityInterfererBlockEntity;
import io.netty.buffer.Unpooled;
import java.util.List;
import net.minecraft.core.*;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.*;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.energy.IEnergyStorage;
import org.junit.jupiter.api.Test;

class InterfererWhitelistTest {
    @Test
    void whitelistFromTheOpenMenuLetsTheNamedPlayerUseAbilities() {
        ServerPlayer player = TestGame.learned("electromaster", 1, "arc_gen");
        PlayerAbilityData data = TestGame.data(player);
        ServerLevel level = player.level();
        BlockPos pos = new BlockPos(3, 64, 0);
        AbilityInterfererBlockEntity interferer = (AbilityInterfererBlockEntity) TestGame.place(pos, "ability_interferer");
        try {
            TestGame.ticks(1);
            assertEquals(List.of(), Keys.hold(0, 1), "an empty store holds nothing back");
            IEnergyStorage store = AcademyCapabilities.energy(interferer, null);
            store.receiveEnergy(10_000, false);
            // Clears the arc_gen cooldown so the next cast is blocked by the interferer and not by
            // the cooldown.
            data.setCooldown(TestGame.academy("arc_gen"), 0);
            assertEquals(List.of("academy.cast.interfered"), Keys.hold(0, 1));
            // The store below 10 000 shows the interferer spends energy while it interferes.
            assertTrue(data.isInterfering() && store.getEnergyStored() < 10_000, "powered, and using it");
            BlockState state = level.getBlockState(pos);
            // Using the block opens its menu; the id of that menu is what a whitelist packet must
            // carry.
            state.useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            int id = player.containerMenu.containerId;
            // A packet naming a container id that is not open changes nothing.
            ClientPacketDistributor.sendToServer(new InterfererWhitelist(id + 1, List.of("Someone")));
            assertEquals(List.of(), interferer.getWhitelist());
            String name = player.getGameProfile().name();
            // Names are trimmed, blanks are dropped and repeats collapse, so three entries become
            // one.
            ClientPacketDistributor.sendToServer(new InterfererWhitelist(id, List.of(" " + name + " ", "", name)));
            assertEquals(List.of(name), interferer.getWhitelist());
            // A few ticks let the interferer see the new whitelist before the check.
            TestGame.ticks(3);
            assertFalse(data.isInterfering());
        } finally {
            // Removes the block so later tests in the same world are not interfered with.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // One name announced 65 long is refused during decoding.
        buf.writeVarInt(1);
        buf.writeVarInt(65);
        assertThrows(RuntimeException.class, () -> InterfererWhitelist.decode(buf));
    }
}
