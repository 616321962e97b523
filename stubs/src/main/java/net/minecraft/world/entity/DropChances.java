// Stand-in for the game's DropChances (not the game): per-slot chance that a mob drops its equipment.
package net.minecraft.world.entity;

import java.util.Map;

public record DropChances(Map<EquipmentSlot, Float> byEquipment) {
    /** The game's default for equipment a mob spawned with. */
    public static final float DEFAULT_EQUIPMENT_DROP_CHANCE = 0.085F;

    public float byEquipment(EquipmentSlot slot) {
        return byEquipment.getOrDefault(slot, DEFAULT_EQUIPMENT_DROP_CHANCE);
    }

    public DropChances withEquipmentChance(EquipmentSlot slot, float chance) {
        Map<EquipmentSlot, Float> copy = new java.util.EnumMap<>(EquipmentSlot.class);
        copy.putAll(byEquipment);
        copy.put(slot, chance);
        return new DropChances(copy);
    }
}
