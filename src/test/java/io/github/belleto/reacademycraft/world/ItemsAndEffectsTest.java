/*
 * Tests two behaviours. First, the HEAVEN effect cannot be removed while a consume is in progress,
 * though other effects still can. Second, an energy_unit item stack stores its charge in a data
 * component. The second test also checks that the charge survives an NBT save and load, that the
 * energy capability refuses charge on a stack of two, and that item ids are only available during
 * registration.
 */
package io.github.belleto.reacademycraft.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

class ItemsAndEffectsTest {
    @Test
    void heavenEffectCannotBeRemovedWhileConsuming() {
        ServerPlayer player = TestGame.fresh();
        player.addEffect(new MobEffectInstance(AcademyEffects.HEAVEN, MobEffectInstance.INFINITE_DURATION, 0));
        player.addEffect(new MobEffectInstance(MobEffects.SPEED, 200, 0));
        // What eating or drinking (a consumable's onConsume) would clear.
        AcademyEffects.beginConsume();
        // beginConsume takes no player, so its state is shared by all players. The finally block
        // makes sure a failed assertion cannot leave that state set for later tests.
        try {
            // Returns false because the removal was refused. SPEED on the next line is still
            // removed in the same window, so only HEAVEN is protected.
            assertFalse(player.removeEffect(AcademyEffects.HEAVEN));
            assertTrue(player.removeEffect(MobEffects.SPEED));
        } finally {
            AcademyEffects.endConsume();
        }
        // Once endConsume has run, HEAVEN is still present and an ordinary removal succeeds again.
        assertTrue(player.hasEffect(AcademyEffects.HEAVEN));
        assertTrue(player.removeEffect(AcademyEffects.HEAVEN));
    }

    @Test
    void energyUnitKeepsItsChargeInItsComponent() {
        TestGame.host();
        Item unit = MaterialContent.item("energy_unit");
        assertEquals(TestGame.academy("energy_unit"), BuiltInRegistries.ITEM.getKey(unit));
        assertEquals("item.academy.energy_unit", unit.getDescriptionId());
        // developer_normal is a block item, so its description id has the block prefix rather than
        // the item prefix.
        Item developer = BuiltInRegistries.ITEM.getOrThrow(
                ResourceKey.create(Registries.ITEM, TestGame.academy("developer_normal"))).value();
        assertEquals("block.academy.developer_normal", developer.getDescriptionId());

        ItemStack stack = new ItemStack(unit);
        EnergyHandler handler = stack.getCapability(Capabilities.Energy.ITEM, ItemAccess.forStack(stack));
        // The insert only lands on the stack when the transaction commits; 30_000 accepted means
        // the whole request was taken.
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(30_000, handler.insert(30_000, tx));
            tx.commit();
        }
        // The charge lives in the ENERGY_FE component on the stack itself, not in a separate
        // store.
        assertEquals(30_000, stack.get(AcademyComponents.ENERGY_FE.get()));
        // A round trip through NbtCompat's save and parse must keep that component, so a reloaded
        // stack reads back 30_000.
        ItemStack loaded = NbtCompat.parseStack(RegistryAccess.BUILT_IN, NbtCompat.saveStack(stack, RegistryAccess.BUILT_IN));
        assertEquals(30_000, AcademyCapabilities.energy(loaded).getEnergyStored());
        // Saving and parsing an empty stack must give an empty stack again.
        assertTrue(NbtCompat.parseStack(RegistryAccess.BUILT_IN, NbtCompat.saveStack(ItemStack.EMPTY, RegistryAccess.BUILT_IN)).isEmpty());
        // With a count of 2, the energy handler accepts 0 of 1_000, so only single-item stacks
        // take charge.
        ItemStack pair = new ItemStack(unit, 2);
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(0, pair.getCapability(Capabilities.Energy.ITEM, ItemAccess.forStack(pair)).insert(1_000, tx));
        }
        // Item properties get their id only while their registration runs.
        assertThrows(IllegalStateException.class, AcademyIds::item);
    }
}
