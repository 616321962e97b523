// Stand-in for the game's Fluid (not the game): a fluid kind with its registry holder (for tags) and source state.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;

public class Fluid {
    private final float explosionResistance;
    private final FluidState source;
    Holder.Reference<Fluid> holder;

    Fluid(float explosionResistance, boolean empty) {
        this.explosionResistance = explosionResistance;
        this.source = new FluidState(this, empty ? 0 : FluidState.SOURCE_AMOUNT);
    }

    public FluidState defaultFluidState() { return source; }

    public float getExplosionResistance() { return explosionResistance; }

    public boolean is(TagKey<Fluid> tag) { return holder != null && holder.is(tag); }

    @Override
    public String toString() { return holder == null ? "Fluid" : holder.key().identifier().toString(); }

    /** For mod fluids: a source-holding fluid with the given explosion resistance. */
    protected Fluid(float explosionResistance) { this(explosionResistance, false); }
}
