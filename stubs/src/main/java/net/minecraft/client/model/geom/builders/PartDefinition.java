// Stand-in for the game/loader type net.minecraft.client.model.geom.builders.PartDefinition: not the game, only the members the mod calls.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    public PartDefinition addOrReplaceChild(String p0, CubeListBuilder p1, PartPose p2) { return this; }
    public PartDefinition getChild(String p0) { return this; }
}
