/*
 * Exercises the Teleporter skills through the Keys helper, which presses a skill slot for a number
 * of ticks and returns the refusal messages the player received. An empty list means the cast went
 * through. Each cast is judged by CP read before and after: a drop shows it was paid, and no
 * change shows it was refused. Aimed casts are checked first without their item or target and then
 * on release. Jumps are checked against walls and reach. Location Teleport is driven by the
 * LocationRequest packets its screen would send. Flashing is switched on by key and dashes on a
 * double tap of forward.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.client.LocationTeleportScreen;
import io.github.belleto.reacademycraft.network.FlashingState;
import io.github.belleto.reacademycraft.network.LocationList;
import io.github.belleto.reacademycraft.network.LocationRequest;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 23: the Teleporter skills cast by key, Location Teleport through its screen's requests. */
class TeleporterSkillsTest {
    /**
     * Releases every key and closes any open screen, so a screen opened by Location Teleport does
     * not carry into the next test.
     */
    @AfterEach
    void done() {
        Keys.done();
        TestGame.host().client.gui.setScreen(null);
    }

    /**
     * Stacks stone at x 0 and the given z from y 64 upward; a height of 3 fills y 64, 65 and 66.
     */
    private static void wall(ServerLevel level, int z, int height) {
        for (int y = 64; y < 64 + height; y++) level.setBlock(new BlockPos(0, y, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Test
    void aimedCastsActOnTheirTargetOnRelease() {
        ServerPlayer player = Keys.player("teleporter", "threatening_teleport", "flesh_ripping", "shift_tp");
        PlayerAbilityData data = TestGame.data(player);
        // Index i of refusals and hands belongs to slot i: slot 0 needs an item, slot 1 a target,
        // slot 2 a block in hand.
        String[] refusals = {"academy.cast.no_item", "academy.cast.no_target", "academy.cast.no_block"};
        Item[] hands = {Items.GOLDEN_SWORD, Items.AIR, new BlockItem(Blocks.STONE, new Item.Properties())};
        for (int slot = 0; slot < 3; slot++) {
            Keys.stage();
            player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            // The hand is empty and no zombie exists yet, so each slot refuses with its own
            // message.
            assertEquals(List.of(refusals[slot]), Keys.hold(slot, 2));
            LivingEntity target = Keys.zombie(0.5, 4.5);
            player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(hands[slot]));
            float cp = data.getCp();
            assertEquals(List.of(), Keys.hold(slot, 2));
            // A successful cast must both hurt the zombie and cost CP; the slot number names the
            // failing case.
            assertTrue(target.getHealth() < target.getMaxHealth() && data.getCp() < cp, "slot " + slot);
        }
        // Slot 2 took the stone from the hand and placed it at (0, 64, 4), the block the zombie at
        // z 4.5 stood in.
        assertTrue(player.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty(), "the block left the hand");
        assertTrue(player.level().getBlockState(new BlockPos(0, 64, 4)).is(Blocks.STONE), "into the target's space");
        // Above the build height the block cannot be placed: refused, with nothing paid.
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(hands[2]));
        // Clearing the cooldown makes the refusal below come from the height alone, not from the
        // cast just made.
        data.setCooldown(ShiftTeleport.ID, 0);
        player.teleportTo(0.5, 300, 0.5);
        player.setXRot(-90);
        float cp = data.getCp();
        assertEquals(List.of("academy.cast.blocked"), Keys.hold(2, 2));
        // Refused with no CP taken and the block still in hand.
        assertTrue(data.getCp() == cp && !player.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty());
        // Placed, then short of CP: the block is taken back.
        Keys.stage();
        player.teleportTo(0.5, 64, 0.5);
        player.setXRot(0);
        Keys.zombie(0.5, 4.5);
        // Charging the current CP minus 1 leaves exactly 1 CP, whatever the pool held.
        data.payAction(ShiftTeleport.ID, data.getCp() - 1F, 0F, false, true, true, false, 0);
        assertEquals(List.of("academy.cast.cp"), Keys.hold(2, 2));
        // The block placed a moment before at (0, 64, 4) is air again, and the CP stays at 1.
        assertTrue(data.getCp() == 1F && player.level().getBlockState(new BlockPos(0, 64, 4)).isAir());
        Keys.stage();
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.GOLDEN_SWORD));
        // Respawn refills CP, so this cast can pay.
        data.respawn();
        Keys.hold(0, 2);
        assertTrue(player.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty());
        // The sword left the hand, and exactly one item entity exists in the level.
        assertEquals(1, player.level().getEntitiesOfClass(ItemEntity.class, null, e -> true).size(), "the sword went");
    }

    @Test
    void jumpsGoOnlyWhereTheBodyFits() {
        ServerPlayer player = Keys.player("teleporter", "penetrate_teleport", "mark_teleport");
        PlayerAbilityData data = TestGame.data(player);
        wall(player.level(), 3, 3);
        // The first wall blocks the direct path; the second fills the landing spot at the full
        // reach.
        wall(player.level(), 10, 4); // fills the spot at the full reach
        // At full reach the body would land in stone, so the jump is refused and the player stays
        // at z 0.5.
        assertTrue(Keys.hold(0, 2).contains("academy.cast.blocked"));
        assertEquals(0.5, player.getZ(), 1e-6);
        float cp = data.getCp();
        Keys.key(0, true);
        // Each right-click posted while the key is held pulls the target one block nearer: five
        // clicks bring it from the full reach down to z 5.5, past the wall at z 3.
        for (int i = 0; i < 5; i++) NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(1, 1, 0)); // 5 blocks nearer
        Keys.key(0, false);
        assertEquals(5.5, player.getZ(), 1e-6, "through the wall, at the chosen distance");
        assertTrue(data.getCp() < cp);

        Keys.stage();
        // Mark Teleport looking 30 degrees down must land past z 3 at floor height y 64.
        player.setXRot(30);
        player.teleportTo(0.5, 64, 0.5);
        Keys.hold(1, 2);
        assertTrue(player.getZ() > 3 && player.getY() == 64, "onto the floor marked");
    }

    /**
     * Sends a request as the screen would and returns the newest chat text, or "" when no message
     * arrived; "" therefore means nothing was refused.
     */
    private static String request(ServerPlayer player, int action, int index) {
        int before = player.receivedMessages().size();
        ClientPacketDistributor.sendToServer(new LocationRequest(action, index));
        return before == player.receivedMessages().size() ? "" : player.receivedMessages().getLast().getString();
    }

    @Test
    void locationTeleportThroughItsScreen() {
        ServerPlayer player = Keys.player("teleporter", "location_teleport");
        PlayerAbilityData data = TestGame.data(player);
        // A hold of zero ticks is enough to open the screen on the client.
        Keys.hold(0, 0);
        assertInstanceOf(LocationTeleportScreen.class, TestGame.host().client.gui.screen());
        assertEquals(List.of(), Keys.seen(LocationList.class).locations());
        // SAVE with index -1 stores the current spot, and the LocationList sent back then holds
        // one entry.
        assertEquals("", request(player, LocationRequest.SAVE, -1));
        assertEquals(1, Keys.seen(LocationList.class).locations().size());
        player.teleportTo(6.5, 64, 6.5);
        float cp = data.getCp();
        // Teleporting to entry 0 returns the player to x and z 0.5 from (6.5, 6.5) and costs CP.
        assertEquals("", request(player, LocationRequest.TELEPORT, 0));
        assertTrue(player.getX() == 0.5 && player.getZ() == 0.5 && data.getCp() < cp);

        data.respawn();
        player.teleportTo(6.5, 64, 6.5);
        // The wall at z 0 fills the saved spot, so the teleport is refused.
        wall(player.level(), 0, 3);
        assertEquals("academy.cast.blocked", request(player, LocationRequest.TELEPORT, 0));
        // A hand-built entry in the nether is appended to the stored list under
        // PlayerPersisted/academy_locations, where it becomes index 1; a cross-dimension jump is
        // refused and the player stays at x 6.5.
        CompoundTag nether = new CompoundTag();
        nether.putString("dim", "minecraft:the_nether");
        nether.putString("name", "elsewhere");
        for (String axis : new String[] {"x", "y", "z"}) nether.putDouble(axis, 0.5);
        player.getPersistentData().getCompoundOrEmpty("PlayerPersisted").getListOrEmpty("academy_locations").add(nether);
        assertEquals("academy.cast.dimension", request(player, LocationRequest.TELEPORT, 1));
        assertEquals(6.5, player.getX(), 1e-6);
    }

    @Test
    void flashingDashesOnADoubleTap() {
        ServerPlayer player = Keys.player("teleporter", "flashing");
        PlayerAbilityData data = TestGame.data(player);
        // Leaves 1 CP, less than starting Flashing costs.
        data.payAction(Flashing.ID, data.getCp() - 1F, 0F, false, true, true, false, 0);
        assertEquals(List.of("academy.cast.cp"), Keys.hold(0, 0), "the start costs more than the 1 CP left");
        assertTrue(data.getCp() == 1F && !Flashing.active(player));
        data.respawn();
        Keys.hold(0, 0);
        assertTrue(Keys.seen(FlashingState.class).on());
        float cp = data.getCp();
        // Two down-up presses of forward through the host's key command form one double tap, which
        // dashes 4 blocks, from z 0.5 to 4.5.
        for (String step : new String[] {"down", "up", "down", "up"}) TestGame.host().line("key key.forward " + step);
        assertEquals(4.5, player.getZ(), 1e-6, "one flash forward");
        assertTrue(data.getCp() < cp);
        // A second double tap at once does nothing, because the next flash is not ready.
        for (String step : new String[] {"down", "up", "down", "up"}) TestGame.host().line("key key.forward " + step);
        assertEquals(4.5, player.getZ(), 1e-6, "the next flash is not ready yet");
        // Pressing the skill key again switches Flashing off, and the client is told so.
        Keys.hold(0, 0);
        assertFalse(Keys.seen(FlashingState.class).on());
    }
}
