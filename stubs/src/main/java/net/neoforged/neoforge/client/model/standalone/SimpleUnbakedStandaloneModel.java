// Stand-in for the loader's SimpleUnbakedStandaloneModel (not the loader): a standalone model read from a model file.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;

public class SimpleUnbakedStandaloneModel<T> implements UnbakedStandaloneModel<T> {
    private final Identifier model;

    private SimpleUnbakedStandaloneModel(Identifier model) { this.model = model; }

    public static SimpleUnbakedStandaloneModel<BlockStateModelPart> simpleModelWrapper(Identifier model) {
        return new SimpleUnbakedStandaloneModel<>(model);
    }

    public Identifier model() { return model; }
}
