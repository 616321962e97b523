// Stand-in for the game's DefaultAttributes (not the game): the attribute set each living entity type starts with.
// Mod types come from NeoForge's EntityAttributeCreationEvent (put); built-in types use the game's base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();
    /** Built-in mobs: max health, movement speed, attack damage (0 = none). */
    private static final Map<String, double[]> BUILT_IN = Map.ofEntries(
            Map.entry("cow", new double[] {10, 0.2, 0}), Map.entry("mooshroom", new double[] {10, 0.2, 0}),
            Map.entry("pig", new double[] {10, 0.25, 0}), Map.entry("frog", new double[] {10, 1.0, 10}),
            Map.entry("tadpole", new double[] {6, 1.0, 0}), Map.entry("villager", new double[] {20, 0.5, 0}),
            Map.entry("creeper", new double[] {20, 0.25, 0}), Map.entry("skeleton", new double[] {20, 0.25, 2}),
            Map.entry("stray", new double[] {20, 0.25, 2}), Map.entry("witch", new double[] {26, 0.25, 2}),
            Map.entry("zombie", new double[] {20, 0.23, 3}), Map.entry("husk", new double[] {20, 0.23, 3}),
            Map.entry("drowned", new double[] {20, 0.23, 3}), Map.entry("zombie_villager", new double[] {20, 0.23, 3}),
            Map.entry("zombified_piglin", new double[] {20, 0.23, 5}), Map.entry("piglin", new double[] {16, 0.35, 5}),
            Map.entry("piglin_brute", new double[] {50, 0.35, 7}), Map.entry("hoglin", new double[] {40, 0.3, 6}),
            Map.entry("zoglin", new double[] {40, 0.3, 6}));

    private DefaultAttributes() {}

    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier != null) return supplier;
        if (type == EntityTypes.PLAYER) return Player.createAttributes().build();
        // Only health, speed and attack damage are set; the game's suppliers for these mobs also
        // carry others, such as the zombie's armor and follow range or the hoglin's knockback
        // resistance.
        double[] stats = BUILT_IN.get(type.id().getPath());
        // An unknown type throws here, where the game's lookup just returns null.
        if (stats == null || !"minecraft".equals(type.id().getNamespace()))
            throw new IllegalStateException("No attributes registered for entity type " + type);
        AttributeSupplier.Builder builder = Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, stats[0]).add(Attributes.MOVEMENT_SPEED, stats[1]);
        if (stats[2] > 0) builder.add(Attributes.ATTACK_DAMAGE, stats[2]);
        return SUPPLIERS.computeIfAbsent(type, t -> builder.build());
    }
}
