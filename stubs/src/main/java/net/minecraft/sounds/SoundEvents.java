// Stand-in for the game's built-in sound events (not the game): the ids of the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = of("block.amethyst_block.resonate");
    public static final SoundEvent AMETHYST_CLUSTER_BREAK = of("block.amethyst_cluster.break");
    public static final SoundEvent BEACON_DEACTIVATE = of("block.beacon.deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = of("block.beacon.power_select");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = BuiltInRegistries.lookup(Registries.SOUND_EVENT).register(
            ResourceKey.create(Registries.SOUND_EVENT, Identifier.withDefaultNamespace("entity.generic.explode")), of("entity.generic.explode"));
    public static final SoundEvent HOGLIN_CONVERTED_TO_ZOMBIFIED = of("entity.hoglin.converted_to_zombified");
    public static final SoundEvent MOOSHROOM_CONVERT = of("entity.mooshroom.convert");
    public static final SoundEvent MOOSHROOM_SHEAR = of("entity.mooshroom.shear");
    public static final SoundEvent PIGLIN_BRUTE_CONVERTED_TO_ZOMBIFIED = of("entity.piglin_brute.converted_to_zombified");
    public static final SoundEvent PIGLIN_CONVERTED_TO_ZOMBIFIED = of("entity.piglin.converted_to_zombified");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = of("entity.player.attack.sweep");
    public static final SoundEvent TADPOLE_GROW_UP = of("entity.tadpole.grow_up");

    /**
     * The game registers every one of these sound events in the sound event registry; here only
     * GENERIC_EXPLODE is registered, and the rest are bare records.
     */
    private static SoundEvent of(String id) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(id));
    }
}
