// Stand-in for the game's OutputTarget (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.util.function.Supplier;

public class OutputTarget {
    protected OutputTarget() {}
    public OutputTarget(String p0, Supplier<RenderTarget> p1) {}
    public RenderTarget getRenderTarget() { return null; }
}
