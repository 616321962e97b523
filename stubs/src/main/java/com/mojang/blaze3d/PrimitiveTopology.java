// Stand-in for the game's PrimitiveTopology (not the game): how vertices form primitives.
package com.mojang.blaze3d;


public enum PrimitiveTopology {
    QUADS, TRIANGLES;
}
