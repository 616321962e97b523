// Stand-in for the game/loader type net.minecraft.client.renderer.rendertype.OutputTarget: not the game, only the members the mod calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.util.function.Supplier;

public class OutputTarget {
    protected OutputTarget() {}
    public OutputTarget(String p0, Supplier<RenderTarget> p1) {}
    public RenderTarget getRenderTarget() { return null; }
}
