// Stand-in for the game/loader type com.mojang.blaze3d.GpuFormat: not the game, only the members the mod calls.
package com.mojang.blaze3d;


public enum GpuFormat {
    RG16_SINT, RG32_FLOAT, RGB32_FLOAT, RGBA8_UNORM;
}
