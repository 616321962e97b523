// Stand-in for the game/loader type net.minecraft.world.item.component.Consumable: not the game, only the members the mod calls.
package net.minecraft.world.item.component;


public record Consumable() {
}
