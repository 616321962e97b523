// Stand-in for the game's FluidState (not the game): a fluid with its level (8 = source, 0 = empty).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public final class FluidState {
    static final int SOURCE_AMOUNT = 8;
    private final Fluid type;
    private final int amount;

    FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Fluid getType() { return type; }

    public boolean isEmpty() { return amount == 0; }

    public boolean is(TagKey<Fluid> tag) { return type.is(tag); }

    /** Surface height inside the block: a source fills 8/9 of it. */
    public float getHeight(BlockGetter level, BlockPos pos) { return amount / 9.0F; }

    public float getExplosionResistance() { return type.getExplosionResistance(); }
}
