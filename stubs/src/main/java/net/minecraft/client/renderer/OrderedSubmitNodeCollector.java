// Stand-in for the game's OrderedSubmitNodeCollector (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.gizmos.DrawableGizmoPrimitives;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.submit.RenderPhaseKey;
import org.joml.Quaternionf;

/**
 * Every submit method is an empty default here; in the game they are abstract and the implementing
 * collector records each submission for drawing.
 */
public interface OrderedSubmitNodeCollector {
    public default void submitBlockModel(PoseStack p0, RenderType p1, List<BlockStateModelPart> p2, int[] p3, int p4, int p5, int p6) {}
    public default void submitBreakingBlockModel(PoseStack p0, List<BlockStateModelPart> p1, int p2) {}
    public default void submitCustomGeometry(PoseStack p0, RenderType p1, SubmitNodeCollector.CustomGeometryRenderer p2) {}
    public default void submitFlame(PoseStack p0, EntityRenderState p1, Quaternionf p2) {}
    public default void submitGizmoPrimitives(DrawableGizmoPrimitives.Group p0, CameraRenderState p1, boolean p2) {}
    public default void submitItem(PoseStack p0, ItemDisplayContext p1, int p2, int p3, int p4, int[] p5, List<BakedQuad> p6, ItemStackRenderState.FoilType p7) {}
    public default void submitLeash(PoseStack p0, EntityRenderState.LeashState p1) {}
    public default <S> void submitModel(Model<? super S> p0, S p1, PoseStack p2, RenderType p3, int p4, int p5, int p6, TextureAtlasSprite p7, int p8, ModelFeatureRenderer.CrumblingOverlay p9) {}
    public default void submitMovingBlock(PoseStack p0, MovingBlockRenderState p1, int p2) {}
    public default void submitNameTag(PoseStack p0, Vec3 p1, int p2, Component p3, boolean p4, int p5, CameraRenderState p6) {}
    public default void submitQuadParticleGroup(QuadParticleRenderState p0) {}
    public default void submitShadow(PoseStack p0, float p1, List<EntityRenderState.ShadowPiece> p2) {}
    public default void submitShapeOutline(PoseStack p0, VoxelShape p1, RenderType p2, int p3, float p4, boolean p5) {}
    public default <T extends net.minecraft.client.renderer.feature.submit.SubmitNode, S extends T> void submitSpecial(RenderPhaseKey<T> p0, S p1) {}
    public default void submitText(PoseStack p0, float p1, float p2, FormattedCharSequence p3, boolean p4, Font.DisplayMode p5, int p6, int p7, int p8, int p9) {}
}
