/*
 * Converts a ray vector into yaw, pitch and length, picks a hand offset for the viewing case, and
 * turns that offset into a world shift from the eye using the caster's yaw. The methods are static
 * and keep no state.
 */
package io.github.belleto.reacademycraft.visual;

/**
 * Pose maths for hand-fixed rays: the yaw/pitch that turn the +X axis onto a ray, and where the
 * caster's hand sits relative to the eye the ray was requested from.
 */
public final class LegacyChargingArcPose {
    private LegacyChargingArcPose() {}

    /**
     * A ray direction in the game's angles: yaw about +Y (0 looks along +Z, 90 along -X), pitch
     * positive downwards. Rotating by -(yaw + 90) about Y after -pitch about Z maps +X onto the ray.
     */
    public record Orientation(float yawDegrees, float pitchDegrees, double length) {}

    /** Where the casting hand sits, in blocks from the eye along the caster's right, down and forward. */
    public record HandOffset(double right, double down, double forward) {}

    /** The own first-person hand sits just below and right of the view; any seen body's hand lower. */
    private static final HandOffset FIRST_PERSON = new HandOffset(0.25, 0.18, 0.35);
    /**
     * Used in every case except the local player viewed in first person, including that same
     * player in a third-person camera.
     */
    private static final HandOffset THIRD_PERSON = new HandOffset(0.36, 0.5, 0.2);

    public static Orientation rayOrientation(double dx, double dy, double dz) {
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // A vertical ray keeps yaw 0; atan2(0, 0) is 0 as well, so no special case is needed.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // Upward dy gives a negative pitch, so (0, 1, 0) gives -90.
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        return new Orientation(yaw, pitch, Math.sqrt(horizontal * horizontal + dy * dy));
    }

    /** The first-person hand applies only to the local player seen from its own eyes. */
    public static HandOffset handOffset(boolean firstPersonCamera, boolean isLocalPlayer) {
        return firstPersonCamera && isLocalPlayer ? FIRST_PERSON : THIRD_PERSON;
    }

    /** The world shift {x, y, z} from the eye to the hand for a caster facing {@code yawDegrees}. */
    public static double[] rayStartShift(HandOffset offset, float yawDegrees) {
        double yaw = Math.toRadians(yawDegrees);
        // Example: at yaw 0 the shift is (-right, -down, forward), which is (-0.25, -0.18, 0.35)
        // for FIRST_PERSON.
        double sin = Math.sin(yaw), cos = Math.cos(yaw);
        // Forward is (-sin, 0, cos) and right is (-cos, 0, -sin) in the game's yaw convention.
        return new double[] {
            -cos * offset.right() - sin * offset.forward(),
            -offset.down(),
            -sin * offset.right() + cos * offset.forward()
        };
    }
}
