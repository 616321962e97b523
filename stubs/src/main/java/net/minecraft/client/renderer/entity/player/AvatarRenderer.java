// Stand-in for the game's AvatarRenderer (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public abstract class AvatarRenderer<T> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
}
