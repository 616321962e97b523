// Stand-in for the game's PlayerModel (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.model.player;

import net.minecraft.client.model.geom.ModelPart;

public class PlayerModel {
    public ModelPart body;
    public ModelPart head;
}
