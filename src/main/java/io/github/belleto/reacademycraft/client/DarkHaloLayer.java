/*
 * Draws two flat, textured, bobbing rings above a player's head for players the client marks with
 * a halo body. submit looks up that mark and derives each ring's vertical bob from its movement
 * blend and phase. It places the rings relative to the head part and picks the light and render
 * type from a glow setting. Both rings go into one captured buffer, which is then handed to the
 * collector, and ring emits each ring as a square seen from both sides.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.belleto.reacademycraft.client.render.CapturedBuffers;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public final class DarkHaloLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("academy", "textures/effects/ripple.png");

    public static final float OUTER_DIAMETER = 0.68F;

    public static final float INNER_DIAMETER = 0.48F;

    /**
     * Diameters are divided by this in ring, so each quad is wider than its stated diameter: 0.68
     * / 0.79 gives a quad about 0.86 blocks across.
     */
    public static final float RING_AT = 0.79F;

    public static final float HEIGHT = 0.16F;

    /**
     * Bob amplitudes in blocks; submit blends from the idle value to the move value by the mark's
     * movement factor.
     */
    public static final float OUTER_IDLE = 0.01F;
    public static final float INNER_IDLE = 0.015F;

    public static final float OUTER_MOVE = 0.04F;
    public static final float INNER_MOVE = 0.06F;

    /**
     * Offset in radians added to the inner ring's sine so the two rings bob out of step.
     */
    private static final float INNER_PHASE = 1.3F;

    private static final float ALPHA = 0.9F;

    DarkHaloLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light,
                       AvatarRenderState player,
                       float headYaw, float headPitch) {
        var mark = ClientDarkBody.haloMark(player.id);
        float partial = player.partialTick;
        // Nothing is drawn without a mark, when the mark has no body, or when the player is
        // invisible.
        if (mark == null || !mark.body() || player.isInvisible) return;

        float move = mark.move(partial);
        float phase = mark.phase(partial);
        // With move 0.5 the outer amplitude is lerp(0.5, 0.01, 0.04) = 0.025 blocks.
        float outerBob = Mth.lerp(move, OUTER_IDLE, OUTER_MOVE) * Mth.sin(phase);
        float innerBob = Mth.lerp(move, INNER_IDLE, INNER_MOVE) * Mth.sin(phase + INNER_PHASE);

        ModelPart head = getParentModel().head;
        float x = head.x / 16.0F;
        // Head pivot values are in model pixels, so dividing by 16 gives blocks; model y grows
        // downward, so subtracting lifts the rings.
        float top = head.y / 16.0F - 0.5F - HEIGHT;
        float z = head.z / 16.0F;

        // The setting runs 0 to 100 and becomes a 0 to 1 blend factor.
        float glowLevel = ClientSettings.drawnWingGlow() / 100.0F;
        // Below full glow, block and sky light move toward 15: at glow 50, block light 4 gives
        // lerp(0.5, 4, 15) = 9.5, rounded to 10.
        int face = glowLevel >= 1.0F ? 0xF000F0
                : LightCoordsUtil.pack(
                Math.round(Mth.lerp(glowLevel, LightCoordsUtil.block(light), 15.0F)),
                Math.round(Mth.lerp(glowLevel, LightCoordsUtil.sky(light), 15.0F)));

        CapturedBuffers buffers = new CapturedBuffers();
        // Full glow switches to the beacon beam render type.
        VertexConsumer faces = buffers.getBuffer(glowLevel >= 1.0F
                ? RenderTypes.beaconBeam(TEXTURE, true)
                : RenderTypes.entityTranslucent(TEXTURE));

        ring(pose, faces, x, top - outerBob, z, OUTER_DIAMETER, 1.0F, ALPHA, face);
        ring(pose, faces, x, top - innerBob, z, INNER_DIAMETER, 1.0F, ALPHA, face);

        buffers.submit(collector);
    }

    private static void ring(PoseStack pose, VertexConsumer buffer, float x, float y, float z,
                             float diameter, float shade, float alpha, int light) {
        // Half the quad's side, used as the corner offset from the ring centre.
        float h = (diameter / RING_AT) / 2.0F;
        Matrix4f m = pose.last().pose();
        PoseStack.Pose n = pose.last();

        // Each corner holds the x offset, z offset, u and v.
        float[][] corners = {
                {-h, -h, 0.0F, 0.0F},
                {-h, h, 0.0F, 1.0F},
                {h, h, 1.0F, 1.0F},
                {h, -h, 1.0F, 0.0F}};

        // Draw the quad twice, once facing down and once facing up (reversed winding).
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 4; i++) {
                float[] c = corners[side == 0 ? i : 3 - i];
                // Every vertex shares y, so the quad lies flat.
                buffer.addVertex(m, x + c[0], y, z + c[1])
                        .setColor(shade, shade, shade, alpha)
                        .setUv(c[2], c[3])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(n, 0.0F, side == 0 ? -1.0F : 1.0F, 0.0F);
            }
        }
    }
}
