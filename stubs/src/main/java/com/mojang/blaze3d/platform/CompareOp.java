// Stand-in for the game/loader type com.mojang.blaze3d.platform.CompareOp: not the game, only the members the mod calls.
package com.mojang.blaze3d.platform;


public enum CompareOp {
    GREATER_THAN_OR_EQUAL;
}
