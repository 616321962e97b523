// Stand-in for the game/loader type net.minecraft.client.renderer.block.dispatch.BlockStateModelPart: not the game, only the members the mod calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

public interface BlockStateModelPart {
    public default List<BakedQuad> getQuads(Direction p0) { return null; }
}
