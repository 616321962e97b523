// Stand-in for the game/loader type net.minecraft.world.entity.ai.attributes.AttributeSupplier: not the game, only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class AttributeSupplier {

    public static class Builder {
        public AttributeSupplier.Builder add(Holder<Attribute> p0, double p1) { throw new UnsupportedOperationException("stand-in: add"); }
        public AttributeSupplier build() { throw new UnsupportedOperationException("stand-in: build"); }
    }
}
