// Stand-in for the game/loader type net.minecraft.client.renderer.SubmitNodeCollector: not the game, only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
    public default OrderedSubmitNodeCollector order(int p0) { return null; }

    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose p0, VertexConsumer p1);
    }
}
