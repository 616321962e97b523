/*
 * Builds a twisting funnel mesh out of quads. The constructor fixes the size and two random
 * phases, `time` turns seconds into animation time, and `quads` turns that time into a fresh list
 * of faces. The column is cut into horizontal levels no taller than LEVEL_STEP and into SEGMENTS
 * slices around. Each corner's position and texture coordinates come only from its height
 * fraction, its seam and the time.
 */
package io.github.belleto.reacademycraft.visual;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A swirling column mesh along +Y from 0 to its height: stacked rings that widen upwards, sway sideways
 * and spin their texture over time.
 */
public final class LegacyTornado {
    /** One face: corners 0 and 3 on the lower ring, 1 and 2 on the upper one. */
    public record Quad(double[] x, double[] y, double[] z, double[] u, double[] v) {}

    private static final int SEGMENTS = 12;
    private static final double LEVEL_STEP = 0.5;
    /** The top ring is this many times as wide as the base. */
    private static final double FLARE = 2.5;

    private final double height;
    private final double ring;
    private final double speed;
    private final double sway;
    private final int levels;
    /** Per-instance phases, so neighbouring columns do not sway in step. */
    private final double swayPhase, spinPhase;

    /**
     * @param speed how fast the column turns and sways, 1 for the normal pace
     */
    public LegacyTornado(double height, double ring, double speed, double sway, Random rng) {
        this.height = height;
        this.ring = ring;
        this.speed = speed;
        this.sway = sway;
        // There are always at least two levels. For example, height 3 gives ceil(6) = 6 levels and
        // 72 quads, and height 0.2 still gives 2 levels.
        this.levels = Math.max(2, (int) Math.ceil(height / LEVEL_STEP));
        this.swayPhase = rng.nextDouble() * Math.PI * 2;
        // spinPhase is a fraction of a turn, because the angle multiplies by 2π only after adding
        // it.
        this.spinPhase = rng.nextDouble();
    }

    /** Animation time for a wall-clock time in seconds. */
    public double time(double seconds) {
        // For example, 2 seconds at speed 1.5 gives t = 3.
        return seconds * speed;
    }

    public Iterable<Quad> quads(double t) {
        // Each call allocates new quads and new arrays, so the caller may keep or change them
        // without affecting later calls.
        List<Quad> out = new ArrayList<>(levels * SEGMENTS);
        for (int level = 0; level < levels; level++) {
            double y0 = height * level / levels, y1 = height * (level + 1) / levels;
            for (int s = 0; s < SEGMENTS; s++) {
                double[] x = new double[4], y = {y0, y1, y1, y0}, z = new double[4];
                double[] u = new double[4], v = new double[4];
                for (int k = 0; k < 4; k++) {
                    // Corners 2 and 3 sit on the next seam. For the last slice seg reaches 12,
                    // which puts the corner back on the first seam's angle and closes the ring.
                    int seg = s + (k == 2 || k == 3 ? 1 : 0);
                    double h = y[k];
                    // f runs from 0 at the base to 1 at the top, and it divides by height, so the
                    // mesh needs a positive height.
                    double f = h / height;
                    // For example, halfway up f = 0.5 gives 1 + 1.5 × 0.5 = 1.75 times ring.
                    double radius = ring * (1 + (FLARE - 1) * f);
                    // The whole column turns one round per 0.8 time units; higher rings lead slightly.
                    double angle = Math.PI * 2 * (seg / (double) SEGMENTS + t * 1.25 + f * 0.3 + spinPhase);
                    // Both drifts scale with f, so the base ring never moves and the top wanders
                    // by up to sway on each axis.
                    double drift = sway * f * Math.sin(t * 2.1 + swayPhase + f * 2);
                    double driftZ = sway * f * Math.cos(t * 1.7 + swayPhase);
                    x[k] = Math.cos(angle) * radius + drift;
                    z[k] = Math.sin(angle) * radius + driftZ;
                    // u runs from 0 to exactly 1 across the ring, because the closing seam uses
                    // seg = 12 rather than wrapping to 0.
                    u[k] = seg / (double) SEGMENTS;
                    // v slides by half a unit per time unit, scrolling the texture along the
                    // column.
                    v[k] = f - t * 0.5;
                }
                out.add(new Quad(x, y, z, u, v));
            }
        }
        return out;
    }
}
