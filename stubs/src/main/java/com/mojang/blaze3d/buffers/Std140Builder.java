// Stand-in for the game's Std140Builder (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

public class Std140Builder {
    /**
     * Null here, unlike the game, which returns a builder that writes.
     */
    public static Std140Builder intoBuffer(ByteBuffer p0) { return null; }
    public Std140Builder putFloat(float p0) { return this; }
    public Std140Builder putInt(int p0) { return this; }
    public Std140Builder putVec4(float p0, float p1, float p2, float p3) { return this; }
}
