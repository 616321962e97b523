// Stand-in for the game/loader type net.minecraft.client.model.player.PlayerModel: not the game, only the members the mod calls.
package net.minecraft.client.model.player;

import net.minecraft.client.model.geom.ModelPart;

public class PlayerModel {
    public ModelPart body;
    public ModelPart head;
}
