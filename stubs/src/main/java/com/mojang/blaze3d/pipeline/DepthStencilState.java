// Stand-in for the game/loader type com.mojang.blaze3d.pipeline.DepthStencilState: not the game, only the members the mod calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.CompareOp;

public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {
    public static DepthStencilState DEFAULT = null;
}
