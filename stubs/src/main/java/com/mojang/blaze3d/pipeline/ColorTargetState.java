// Stand-in for the game's ColorTargetState (not the game): how a pipeline blends into its colour target.
package com.mojang.blaze3d.pipeline;

import java.util.Optional;

public final class ColorTargetState {
    public static final ColorTargetState DEFAULT = new ColorTargetState(null);
    private final BlendFunction blendFunction;

    public ColorTargetState(BlendFunction blendFunction) {
        this.blendFunction = blendFunction;
    }

    public Optional<BlendFunction> blendFunction() { return Optional.ofNullable(blendFunction); }

    @Override
    public boolean equals(Object o) { return o instanceof ColorTargetState c && java.util.Objects.equals(c.blendFunction, blendFunction); }

    @Override
    public int hashCode() { return java.util.Objects.hashCode(blendFunction); }
}
