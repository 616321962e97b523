package io.github.belleto.reacademycraft.skill;

import net.minecraft.world.phys.Vec3;

/**
 * The Light Shield's geometry. Plain numbers and vectors only.
 */
public final class LightShieldGeometry {
    /** Height of the shield's base above the player's feet. */
    public static final double CHEST = 1.1;
    /** Distance from the base to the shield centre along the view direction. */
    public static final double DISTANCE = 1.0;
    /** Diameter of the shield at full size. */
    public static final float SIZE = 1.8f;
    /** Ticks from birth to full size. */
    public static final int GROW_TICKS = 15;
    /** Starting scale, as a fraction of {@link #SIZE}. */
    public static final float GROW_FROM = 0.2f;
    /** Maximum turn toward the target direction, in degrees. */
    public static final double TURN_DEGREES = 18.0;
    /** Search radius around the shield. */
    public static final double SEARCH_RADIUS = 12.0;

    private LightShieldGeometry() {}

    /** The visible radius as the shield grows from birth to full size. */
    public static float radius(int age) {
        // Age is clamped to 0..GROW_TICKS, so age 0 gives scale 0.2 and radius 0.18, while age 15
        // or more gives scale 1 and radius 0.9.
        float scale = GROW_FROM + (1.0f - GROW_FROM) * Math.min(1.0f, Math.max(0, age) / (float) GROW_TICKS);
        return SIZE * scale / 2.0f;
    }

    /** Where the shield leans from, before the view direction adds {@link #DISTANCE}. */
    public static Vec3 base(Vec3 feet) {
        return feet.add(0.0, CHEST, 0.0);
    }

    /** The shield centre for a given position and view direction. */
    public static Vec3 center(Vec3 feet, Vec3 viewDir) {
        return base(feet).add(viewDir.scale(DISTANCE));
    }

    /** Normalises {@code v}, falling back to {@code fallback} for a zero vector. */
    public static Vec3 unit(Vec3 v, Vec3 fallback) {
        double len = v.length();
        return len < 1.0e-6 ? fallback : v.scale(1.0 / len);
    }

    /**
     * Turns {@code from} towards {@code to} by at most {@code maxDegrees}
     * along the great circle between them. Returns {@code to} itself once it is
     * within reach.
     */
    public static Vec3 turn(Vec3 from, Vec3 to, double maxDegrees) {
        // Both directions must be unit vectors, and the clamp stops rounding just past ±1 from
        // making acos return NaN.
        double angle = Math.acos(Math.max(-1.0, Math.min(1.0, from.dot(to))));
        double max = Math.toRadians(maxDegrees);
        if (angle <= max || angle < 1.0e-9) {
            return to;
        }
        Vec3 axis;
        // When the two are nearly opposite, the part of to perpendicular to from vanishes. Up
        // switches to Z when from is near vertical, so the cross product stays non-zero.
        if (Math.PI - angle < 1.0e-6) {
            // Exactly opposite: any perpendicular axis will do.
            Vec3 up = Math.abs(from.y) > 0.99 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            axis = unit(up.cross(from), new Vec3(1, 0, 0));
        } else {
            // This is the part of to perpendicular to from, so from and axis span the plane of the
            // turn.
            axis = unit(to.subtract(from.scale(from.dot(to))), new Vec3(1, 0, 0));
        }
        // This steps exactly maxDegrees from from, and the result is already unit length when axis
        // is perpendicular to from.
        return unit(from.scale(Math.cos(max)).add(axis.scale(Math.sin(max))), to);
    }

    /** The angle between two directions, in degrees. */
    public static double degrees(Vec3 a, Vec3 b) {
        return Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, a.dot(b)))));
    }

    /**
     * Whether the line from {@code base} to {@code point} passes through the
     * shield disc of {@code radius}, widened by {@code margin}.
     */
    public static boolean covers(Vec3 base, Vec3 viewDir, double radius, Vec3 point, double margin) {
        Vec3 delta = point.subtract(base);
        double dist = delta.dot(viewDir);
        // Points at or behind the base never count, which also keeps dist away from zero in the
        // scale below.
        if (dist <= 1.0e-6) {
            return false;
        }
        double perp = delta.subtract(viewDir.scale(dist)).length();
        // Points beyond the shield are projected back onto its plane.
        double scale = dist > DISTANCE ? DISTANCE / dist : 1.0;
        return perp * scale <= radius + margin;
    }

    /**
     * Whether an object of half-width {@code margin} centred at {@code point} lies
     * within the cylinder of {@code radius} in front of {@code base}, up to {@code reach}.
     */
    public static boolean touches(Vec3 base, Vec3 viewDir, double radius, Vec3 point, double margin, double reach) {
        Vec3 delta = point.subtract(base);
        double dist = delta.dot(viewDir);
        if (dist < 0.0 || dist > reach + margin) {
            return false;
        }
        Vec3 perp = delta.subtract(viewDir.scale(dist));
        return perp.length() <= radius + margin;
    }

    /** Yaw, in degrees, that faces along {@code viewDir}. */
    public static float yaw(Vec3 viewDir) {
        return (float) Math.toDegrees(Math.atan2(-viewDir.x, viewDir.z));
    }

    /** Pitch, in degrees, that faces along {@code viewDir}. */
    public static float pitch(Vec3 viewDir) {
        return (float) Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, -viewDir.y))));
    }
}
