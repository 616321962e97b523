// Stand-in for the game/loader type com.mojang.blaze3d.textures.FilterMode: not the game, only the members the mod calls.
package com.mojang.blaze3d.textures;


public enum FilterMode {
    LINEAR;
}
