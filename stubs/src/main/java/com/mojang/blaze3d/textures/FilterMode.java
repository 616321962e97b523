// Stand-in for the game's FilterMode (not the game): texture filtering.
package com.mojang.blaze3d.textures;


public enum FilterMode {
    LINEAR;
}
