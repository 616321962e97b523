// Stand-in for the game/loader type net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;

public class SimpleUnbakedStandaloneModel<T> implements UnbakedStandaloneModel<T> {
    public static SimpleUnbakedStandaloneModel<BlockStateModelPart> simpleModelWrapper(Identifier p0) { return null; }
}
