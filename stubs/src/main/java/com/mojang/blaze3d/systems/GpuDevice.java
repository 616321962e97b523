// Stand-in for the game's GpuDevice (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package com.mojang.blaze3d.systems;


public interface GpuDevice {
    /**
     * Null here; the game gives an encoder.
     */
    public default CommandEncoder createCommandEncoder() { return null; }
}
