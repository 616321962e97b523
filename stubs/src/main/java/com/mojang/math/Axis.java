// Stand-in for the game/loader type com.mojang.math.Axis: not the game, only the members the mod calls.
package com.mojang.math;

import org.joml.Quaternionf;

public interface Axis {
    static Axis XP = null;
    static Axis YP = null;
    static Axis ZP = null;
    public default Quaternionf rotationDegrees(float p0) { throw new UnsupportedOperationException("stand-in: rotationDegrees"); }
}
