// Stand-in for the game/loader type net.minecraft.client.renderer.entity.player.AvatarRenderer: not the game, only the members the mod calls.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public abstract class AvatarRenderer<T> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
}
