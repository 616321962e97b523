// Stand-in for the game's BlockStateModelPart (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

public interface BlockStateModelPart {
    /**
     * Gives null here, not a list of quads.
     */
    public default List<BakedQuad> getQuads(Direction p0) { return null; }
}
