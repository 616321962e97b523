// Stand-in for the game/loader type com.mojang.blaze3d.PrimitiveTopology: not the game, only the members the mod calls.
package com.mojang.blaze3d;


public enum PrimitiveTopology {
    QUADS, TRIANGLES;
}
