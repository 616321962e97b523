// Stand-in for the game/loader type net.minecraft.world.entity.DropChances: not the game, only the members the mod calls.
package net.minecraft.world.entity;

import java.util.Map;

public record DropChances(Map<EquipmentSlot, Float> byEquipment) {
    public float byEquipment(EquipmentSlot p0) { return 0F; }
}
