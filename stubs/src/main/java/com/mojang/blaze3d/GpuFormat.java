// Stand-in for the game's GpuFormat (not the game): vertex attribute formats.
package com.mojang.blaze3d;


public enum GpuFormat {
    RG16_SINT, RG32_FLOAT, RGB32_FLOAT, RGBA8_UNORM;
}
