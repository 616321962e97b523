// Stand-in for the game's CompareOp (not the game): depth comparison.
package com.mojang.blaze3d.platform;


public enum CompareOp {
    GREATER_THAN_OR_EQUAL;
}
