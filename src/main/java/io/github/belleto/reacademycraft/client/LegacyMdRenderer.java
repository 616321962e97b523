/*
 * Adds the textured quads of one ray snapshot to a WorldDraw. drawBeamGlow takes a pose at the ray
 * start and builds one quad from the ray direction and a camera-facing side vector. drawBeam
 * instead expects the pose already turned so that +X runs along the ray, and builds crossed
 * planes. Both skip rays that are empty or almost invisible, and both go through quads, which
 * reads five floats per corner and takes its render type from a per-texture memo.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.belleto.reacademycraft.client.render.AcademyPipelines;
import io.github.belleto.reacademycraft.client.render.ShaderPackDraw;
import io.github.belleto.reacademycraft.client.render.WorldDraw;
import io.github.belleto.reacademycraft.visual.LegacyMdRayAnimation;

import java.util.function.Function;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.joml.Vector3f;

/** Draws one ray snapshot: the camera-facing glow and the crossed-plane beam body. */
final class LegacyMdRenderer {
    static final Identifier CORE = Identifier.fromNamespaceAndPath("academy", "textures/effects/md_ray_core.png");
    static final Identifier GLOW = Identifier.fromNamespaceAndPath("academy", "textures/effects/md_ray_glow.png");
    /** The glow is this many times as wide as the beam; the core this fraction of it. */
    private static final float GLOW_WIDTH = 2.5f, CORE_WIDTH = 0.35f;

    /** One type per texture: translucent, no culling, depth read only. */
    private static final Function<Identifier, RenderType> TYPES = Util.memoize(texture -> ShaderPackDraw.register(
            RenderType.create("academy_md_ray", RenderSetup.builder(AcademyPipelines.TEX_COLOR_KEEP)
                    .withTexture("Sampler0", texture).sortOnUpload().createRenderSetup()), texture));

    private LegacyMdRenderer() {}

    /** Meltdowner rays are green, the railgun's is a hot yellow. */
    private static float[] colour(LegacyMdRayAnimation.Profile profile) {
        // A new array on each call, read as r, g, b by quads.
        return profile == LegacyMdRayAnimation.Profile.RAILGUN
                ? new float[] {1f, 0.86f, 0.55f} : new float[] {0.62f, 1f, 0.7f};
    }

    /**
     * The glow along the ray; the pose is translated to the ray start, {@code dir} is the unit ray
     * direction and {@code side} the unit vector across it facing the camera. Returns the quads drawn.
     */
    static int drawBeamGlow(WorldDraw draw, PoseStack pose, LegacyMdRayAnimation.Snapshot sample,
            LegacyMdRayAnimation.Profile profile, Vector3f dir, Vector3f side) {
        float length = (float) sample.length(), w = sample.width() * GLOW_WIDTH, a = sample.glow();
        // Nothing is drawn at or below 0.003 alpha, and 0 quads are reported.
        if (length <= 0f || w <= 0f || a <= 0.003f) return 0;
        float[] c = colour(profile);
        float ex = dir.x * length, ey = dir.y * length, ez = dir.z * length;
        // The side offset goes both ways, so the band is 2w wide: a beam width of 0.2 gives w =
        // 0.5 and a 1-block band.
        float sx = side.x * w, sy = side.y * w, sz = side.z * w;
        quads(draw, pose, GLOW, new float[] {
            sx, sy, sz, 0, 0,
            ex + sx, ey + sy, ez + sz, 1, 0,
            ex - sx, ey - sy, ez - sz, 1, 1,
            -sx, -sy, -sz, 0, 1}, c, a * 0.6f);
        return 1;
    }

    /**
     * The beam body along +X of the pose (already turned onto the ray): two crossed planes of glow and two
     * of core. The texture spans {@code maxLength}, so shorter rays show its start unstretched. Returns the
     * planes drawn.
     */
    static int drawBeam(WorldDraw draw, PoseStack pose, LegacyMdRayAnimation.Snapshot sample,
            LegacyMdRayAnimation.Profile profile, double maxLength) {
        float length = (float) sample.length(), a = sample.alpha();
        if (length <= 0f || sample.width() <= 0f || a <= 0.003f) return 0;
        float[] c = colour(profile);
        // The U end is length / maxLength, capped at 1: a 15-block ray with maxLength 30 shows the
        // first half of the texture.
        float u = (float) Math.min(1.0, sample.length() / maxLength);
        // The glow planes use the full width as their half-width; the core planes use 0.35 of it
        // and are tinted white.
        quads(draw, pose, GLOW, planes(length, sample.width(), u), c, a * 0.5f);
        quads(draw, pose, CORE, planes(length, sample.width() * CORE_WIDTH, u), new float[] {1f, 1f, 1f}, a);
        return 4;
    }

    /** A plane across Y and one across Z, each {@code 2 * half} wide, as x, y, z, u, v per corner. */
    private static float[] planes(float length, float half, float u) {
        // Each row of five floats is one corner; the first four corners span Y, the last four span
        // Z, and U runs from 0 at the start to u at the far end.
        return new float[] {
            0, -half, 0, 0, 0, length, -half, 0, u, 0, length, half, 0, u, 1, 0, half, 0, 0, 1,
            0, 0, -half, 0, 0, length, 0, -half, u, 0, length, 0, half, u, 1, 0, 0, half, 0, 1};
    }

    private static void quads(WorldDraw draw, PoseStack pose, Identifier texture, float[] corners, float[] c,
            float alpha) {
        // TYPES builds each texture's render type once and reuses it on later calls.
        draw.geometry(pose, TYPES.apply(texture), (last, buffer) -> {
            // Steps over five floats per corner: x, y, z, u, v.
            for (int i = 0; i < corners.length; i += 5) {
                buffer.addVertex(last.pose(), corners[i], corners[i + 1], corners[i + 2]);
                buffer.setUv(corners[i + 3], corners[i + 4]);
                buffer.setColor(c[0], c[1], c[2], alpha);
            }
        });
    }
}
