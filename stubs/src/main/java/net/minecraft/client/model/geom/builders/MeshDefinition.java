// Stand-in for the game/loader type net.minecraft.client.model.geom.builders.MeshDefinition: not the game, only the members the mod calls.
package net.minecraft.client.model.geom.builders;


public class MeshDefinition {
    public MeshDefinition() {}
    public PartDefinition getRoot() { return null; }
}
