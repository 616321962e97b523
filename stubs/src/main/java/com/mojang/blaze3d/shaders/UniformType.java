// Stand-in for the game/loader type com.mojang.blaze3d.shaders.UniformType: not the game, only the members the mod calls.
package com.mojang.blaze3d.shaders;


public enum UniformType {
    UNIFORM_BUFFER;
}
