// Stand-in for the game/loader type com.mojang.blaze3d.systems.GpuDevice: not the game, only the members the mod calls.
package com.mojang.blaze3d.systems;


public interface GpuDevice {
    public default CommandEncoder createCommandEncoder() { return null; }
}
