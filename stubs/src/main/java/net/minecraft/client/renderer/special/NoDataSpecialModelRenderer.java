// Stand-in for the game's NoDataSpecialModelRenderer (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;

public interface NoDataSpecialModelRenderer extends SpecialModelRenderer<Void> {
    public default void submit(PoseStack p0, SubmitNodeCollector p1, int p2, int p3, boolean p4, int p5) {}

    public interface Unbaked extends SpecialModelRenderer.Unbaked<Void> {
    }
}
