// Stand-in for the game's GpuTexture (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package com.mojang.blaze3d.textures;


public abstract class GpuTexture {
}
