// Stand-in for the game/loader type net.minecraft.world.entity.player.Player: not the game, only the members the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;

public abstract class Player extends LivingEntity {
    public AbstractContainerMenu containerMenu;
    public InventoryMenu inventoryMenu;
    public boolean canHarmPlayer(Player p0) { throw new UnsupportedOperationException("stand-in: canHarmPlayer"); }
    public Abilities getAbilities() { throw new UnsupportedOperationException("stand-in: getAbilities"); }
    public FoodData getFoodData() { throw new UnsupportedOperationException("stand-in: getFoodData"); }
    public Inventory getInventory() { throw new UnsupportedOperationException("stand-in: getInventory"); }
    public boolean isCreative() { throw new UnsupportedOperationException("stand-in: isCreative"); }
    public boolean isSpectator() { throw new UnsupportedOperationException("stand-in: isSpectator"); }
    public boolean mayBuild() { throw new UnsupportedOperationException("stand-in: mayBuild"); }
    public void onUpdateAbilities() {}
}
