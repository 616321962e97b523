// Stand-in for the game/loader type net.minecraft.client.model.geom.builders.LayerDefinition: not the game, only the members the mod calls.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public class LayerDefinition {
    public ModelPart bakeRoot() { return null; }
    public static LayerDefinition create(MeshDefinition p0, int p1, int p2) { return null; }
}
