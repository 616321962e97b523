// Stand-in for the game's UniformType (not the game): kinds of pipeline bindings.
package com.mojang.blaze3d.shaders;


public enum UniformType {
    UNIFORM_BUFFER, SAMPLER;
}
