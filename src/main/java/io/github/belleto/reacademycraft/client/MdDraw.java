/*
 * Builds camera-facing glow shapes into one immediate quad batch. begin sets the render state and
 * opens the batch, ribbon and glow each add four vertices through vertex, and end draws the batch
 * and turns depth writes, culling and the default blend back on. Shapes must be added between
 * begin and end, with the frame's pose and positions made relative to the camera.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.PrimitiveTopology;

import io.github.belleto.reacademycraft.client.render.Immediate;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The glowing quads the Meltdowner effects draw: additive, unculled, without depth writes, in camera
 * space ({@code pose} of the frame, positions made relative to {@code cam}).
 */
final class MdDraw {
    private MdDraw() {
    }

    static Immediate.Vertices begin() {
        Immediate.setShader(Immediate.Shader.COLOR);
        Immediate.enableBlend();
        Immediate.additiveBlendFunc();
        Immediate.disableCull();
        Immediate.depthMask(false);
        return Immediate.begin(PrimitiveTopology.QUADS);
    }

    static void end(Immediate.Vertices b) {
        b.end();
        Immediate.depthMask(true);
        Immediate.enableCull();
        Immediate.defaultBlendFunc();
    }

    /**
     * A band from {@code from} to {@code to} turned to face the camera, {@code width} across, fading
     * from alpha {@code a0} to {@code a1}. Seen end-on it has no width and is skipped.
     */
    static void ribbon(Immediate.Vertices b, Matrix4f pose, Vec3 cam, Vec3 from, Vec3 to, float width,
                       float r, float g, float bl, float a0, float a1) {
        // The cross product of the band's direction with the view vector to its start is
        // perpendicular to both, so offsetting along it widens the band toward the viewer.
        Vec3 side = to.subtract(from).cross(from.subtract(cam));
        // Near zero when the band points at the camera or has no length, where normalising would
        // divide by almost nothing.
        if (side.lengthSqr() < 1.0e-8) return;
        side = side.normalize().scale(width / 2);
        Vec3 f = from.subtract(cam);
        Vec3 t = to.subtract(cam);
        // The start edge carries a0 and the end edge a1, so alpha fades along the length.
        vertex(b, pose, f.add(side), r, g, bl, a0);
        vertex(b, pose, t.add(side), r, g, bl, a1);
        vertex(b, pose, t.subtract(side), r, g, bl, a1);
        vertex(b, pose, f.subtract(side), r, g, bl, a0);
    }

    /** A square of {@code size} centred on {@code at}, facing the camera. */
    static void glow(Immediate.Vertices b, Matrix4f pose, Vec3 cam, Vec3 at, float size,
                     float r, float g, float bl, float a) {
        Vec3 view = at.subtract(cam);
        // A point at the camera has no direction to face.
        if (view.lengthSqr() < 1.0e-6) return;
        // right is horizontal and perpendicular to the view; up, crossed from right and view,
        // tilts with the view.
        Vec3 right = view.cross(new Vec3(0, 1, 0));
        // Looking straight up or down, any horizontal axis serves.
        right = right.lengthSqr() < 1.0e-6 ? new Vec3(1, 0, 0) : right.normalize();
        Vec3 up = right.cross(view).normalize().scale(size / 2);
        right = right.scale(size / 2);
        vertex(b, pose, view.subtract(right).subtract(up), r, g, bl, a);
        vertex(b, pose, view.add(right).subtract(up), r, g, bl, a);
        vertex(b, pose, view.add(right).add(up), r, g, bl, a);
        vertex(b, pose, view.subtract(right).add(up), r, g, bl, a);
    }

    static void vertex(Immediate.Vertices b, Matrix4f pose, Vec3 p, float r, float g, float bl, float a) {
        // Doubles become floats only after cam has been subtracted, so the small relative values
        // keep their precision far from the world origin.
        b.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, bl, a);
    }
}
