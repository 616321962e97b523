// Stand-in for the game's SubmitNodeCollector (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
    /**
     * Gives null here; in the game it returns a collector for that order.
     */
    public default OrderedSubmitNodeCollector order(int p0) { return null; }

    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose p0, VertexConsumer p1);
    }
}
