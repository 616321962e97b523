// Stand-in for the game/loader type net.minecraft.world.entity.EquipmentSlot: not the game, only the members the mod calls.
package net.minecraft.world.entity;


public enum EquipmentSlot {
    MAINHAND;
}
