// Stand-in for the game's EquipmentSlot (not the game): the hand and armour slots of a living entity.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    /**
     * The game's enum also has BODY and SADDLE slots.
     */
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD;
}
