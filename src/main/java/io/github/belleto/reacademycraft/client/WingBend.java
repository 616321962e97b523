package io.github.belleto.reacademycraft.client;

import java.util.List;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Bends a wing spine so that it reaches a target point, and checks the spine and its
 * feathers against the body's boxes.
 *
 * <p>The spine's heading turns through <code>theta * g(u, curl)</code> along the bent
 * section, with <code>u</code> the fraction of that section, and runs straight on after it.
 */
final class WingBend {

    /** Distance range over which the reach share ramps from 0 to 1. */
    static final float NEAR = 2f, FAR = 16f, RADIUS_NEAR = 16f, RADIUS_FAR = 80f;

    /** The bend radius never exceeds this fraction of the distance to the target. */
    static final float RADIUS_SHARE = 0.46f;
    /**
     * Curl for near and far targets. At 0.75, the turn rate at the bend's end is a quarter of its
     * start.
     */
    static final float CURL_NEAR = 0f, CURL_FAR = 0.75f;

    /** Starting azimuth of the root, in degrees, for near and far targets. */
    static final float FORWARD_NEAR = 0f, FORWARD_FAR = 50f;

    /** Smallest and largest opening angle between the root direction and the target. */
    static final float OPEN_MIN = 18f, OPEN_MAX = 150f;

    /** Largest total bend, in degrees. */
    static final float THETA_LIMIT = 240f;
    /**
     * Number of slices of the bent section. The rows hold NT + 1 points, root included.
     */
    static final int NT = 48;

    /** The spine's twist toward <code>back</code> fades out from <code>TWIST_FROM</code> over <code>TWIST</code>. */
    static final float TWIST_FROM = 4f, TWIST = 16f;

    /** Step of the bend scan, in degrees. */
    private static final float SCAN_STEP = 3f;
    /** Radius factor applied when a scan finds no bend that opens wide enough. */
    private static final float SHRINK = 0.8f;
    private static final int REFINE = 12, SHRINK_TRIES = 5;

    /** Lowest azimuth the root may be pulled back to while clearing the body. */
    static final float GAMMA_MIN = -30f;
    /** Share of the target's downward angle that the root dips by. */
    static final float ROOT_DIP = 0.6f;

    /** g(u, c): the share of the total turn reached at fraction u of the bent section. */
    static double g(double u, double c) {
        // g(0) is 0 and g(1) is 1. The turn rate falls linearly to 1 - c of its start, so c = 0
        // gives a circular arc. With c = 0.75, g(0.5, c) = 0.65.
        return (u - c * u * u / 2) / (1 - c / 2);
    }

    /**
     * e1 is the root heading and e2 is the direction the heading turns toward. Both are unit
     * length when u and w are perpendicular unit vectors.
     */
    final Vector3f from = new Vector3f(), e1 = new Vector3f(), e2 = new Vector3f();
    float theta, bend, length, curl, open;
    // Points of a unit-length bent section at k / NT of its arc, in the (e1, e2) plane.
    private final float[] rowX = new float[NT + 1], rowY = new float[NT + 1];

    /**
     * Lays out a spine from <code>p</code> that bends by <code>total</code> degrees and then
     * runs straight until it is <code>distance</code> away from <code>p</code> along <code>u</code>.
     * The section is integrated with Simpson's rule.
     *
     * @param total    total angle through which the heading turns
     * @param distance distance from the root to the target
     * @param radius   bend radius
     * @param curl     the curl dial, 0..1
     * @return false if no straight run can reach the distance
     */
    boolean set(Vector3f p, Vector3f u, Vector3f w, float total, float distance, float radius, float curl) {
        total = Math.max(0, Math.min(total, THETA_LIMIT));
        // A bent section is at least one unit long, so a zero bend still gives at() and phi() a
        // nonzero divisor.
        float a = (float) Math.toRadians(total), L0 = Math.max(1f, a * radius);
        double x = 0, y = 0, h = 1d / NT, x0 = 1, y0 = 0;
        rowX[0] = 0;
        rowY[0] = 0;
        for (int k = 1; k <= NT; k++) {
            // Simpson's rule per slice: the heading at the slice's start (x0, y0), middle and end,
            // weighted 1, 4, 1.
            double am = a * g((k - 0.5) * h, curl), b = a * g(k * h, curl);
            double x1 = Math.cos(b), y1 = Math.sin(b);
            x += (x0 + 4 * Math.cos(am) + x1) / 6 * h;
            y += (y0 + 4 * Math.sin(am) + y1) / 6 * h;
            rowX[k] = (float) x;
            rowY[k] = (float) y;
            x0 = x1;
            y0 = y1;
        }
        float bx = rowX[NT] * L0, by = rowY[NT] * L0;
        float hx = (float) Math.cos(a), hy = (float) Math.sin(a);
        // The bend ends at (bx, by) with heading (hx, hy). tb is that end's reach along the
        // heading and p2 is its squared offset across it. A straight run d from there lies sqrt(p2
        // + (tb + d)^2) from the root, so d = t - tb must not be negative.
        float tb = bx * hx + by * hy, fx = bx - tb * hx, fy = by - tb * hy, p2 = fx * fx + fy * fy;
        if (distance * distance < p2) return false;
        float t = (float) Math.sqrt(distance * distance - p2);
        if (t < tb) return false;
        // ph is the angle of the spine's end in the (e1, e2) plane. Turning the plane by ph puts
        // that end exactly at p + distance * u, and makes ph the opening from root to target.
        double ph = Math.atan2(fy + t * hy, fx + t * hx);
        float cp = (float) Math.cos(ph), sp = (float) Math.sin(ph);
        from.set(p);
        e1.set(u).mul(cp).fma(sp, w);
        e2.set(u).mul(sp).fma(-cp, w);
        theta = total;
        bend = L0;
        length = L0 + t - tb;
        this.curl = curl;
        open = (float) Math.toDegrees(ph);
        return true;
    }

    /** The point at arc length <code>s</code> from the root. */
    Vector3f at(float s, Vector3f out) {
        float x, y;
        if (s >= bend) {
            float d = s - bend, a = (float) Math.toRadians(theta);
            x = rowX[NT] * bend + d * (float) Math.cos(a);
            y = rowY[NT] * bend + d * (float) Math.sin(a);
        } else {
            float t = Math.max(0, s / bend) * NT;
            // k stops at NT - 1 so that k + 1 stays inside the rows. A negative s clamps to the
            // root.
            int k = Math.min((int) t, NT - 1);
            float f = t - k;
            x = (rowX[k] * (1 - f) + rowX[k + 1] * f) * bend;
            y = (rowY[k] * (1 - f) + rowY[k + 1] * f) * bend;
        }
        return out.set(from).fma(x, e1).fma(y, e2);
    }

    /** The turn angle at arc length <code>s</code>, relative to <code>e1</code>. */
    float phi(float s) {
        return (float) (Math.toRadians(theta) * g(Math.max(0, Math.min(1, s / bend)), curl));
    }

    /**
     * The frame at arc length <code>s</code>: x along the spine, with y and z turned about x
     * toward <code>back</code> near the root, fading out further along.
     */
    Matrix3f frame(float s, Vector3f back, Matrix3f out) {
        float ph = phi(s), c = (float) Math.cos(ph), sn = (float) Math.sin(ph);
        Vector3f x = new Vector3f(e1).mul(c).fma(sn, e2);
        Vector3f y = new Vector3f(e1).mul(sn).fma(-c, e2);
        Vector3f z = new Vector3f(x).cross(y);
        Vector3f zb = new Vector3f(x).mul(-back.dot(x)).add(back);
        float l = zb.length();
        // The twist is skipped when back lies within about 11.5 degrees of the spine, where its
        // projection gives no usable direction.
        if (l > 0.2f) {
            zb.div(l);
            Vector3f yb = new Vector3f(zb).cross(x);
            if (yb.dot(y) < 0) yb.negate();
            // This is the twist about x that takes y onto yb, kept within 90 degrees either way by
            // the flip above. It applies in full up to s = 4, is half at s = 12, and is gone from
            // s = 20.
            double psi = Math.atan2(yb.dot(z), yb.dot(y))
                    * (1 - smooth(Math.max(0, Math.min(1, (s - TWIST_FROM) / TWIST))));
            float cp = (float) Math.cos(psi), sp = (float) Math.sin(psi);
            Vector3f y2 = new Vector3f(y).mul(cp).fma(sp, z);
            z.mul(cp).fma(-sp, y);
            y.set(y2);
        }
        return out.set(x, y, z);
    }

    /**
     * The frame of a feather rooted at <code>s</code>, turned so that its x axis points at
     * the spine point <code>length</code> further on; its root goes into <code>at</code>.
     */
    Matrix3f feather(float s, float length, Vector3f back, Vector3f at, Matrix3f out) {
        frame(s, back, out);
        at(s, at);
        Vector3f ahead = at(s + length, new Vector3f()).sub(at);
        if (ahead.lengthSquared() > 1e-6f) {
            ahead.normalize();
            Vector3f x = out.getColumn(0, new Vector3f());
            Quaternionf turn = new Quaternionf().rotationTo(x, ahead);
            // rotateLocal turns the whole frame, so its x column lands on ahead and y and z
            // follow.
            out.rotateLocal(turn);
        }
        return out;
    }

    static float smooth(float k) {
        return k * k * (3 - 2 * k);
    }

    /**
     * One feather to check: where on the spine it starts, its own turn, its length and width,
     * and whether it is a root feather.
     */
    record Probe(float base, Matrix3f turn, float length, float width, boolean root) {}

    /** Body boxes as min x, y, z and max x, y, z. */
    static final float[][] DEEP = {
            {-3, -7, -3, 3, -1, 3},
            {-3, 1, -1, 3, 11, 1}};

    /** Number of straight segments the spine is checked in. */
    static final int SPINE_SAMPLES = 12;

    /**
     * How far the spine and the feathers of <code>shape</code> run through the body boxes,
     * summed; zero means clear, and a shape that cannot be laid out gives
     * {@link Float#MAX_VALUE}.
     */
    static float pierce(Vector3f p, Vector3f u, float distance, boolean right, List<Probe> probes,
                        float natural, float maxStretch, float width, float rootWidth,
                        Shape shape, WingBend curve) {
        // A shape that cannot be laid out must rank below any that pierces.
        if (!curve.set(p, u, shape.side, shape.theta, distance, shape.radius, shape.curl))
            return Float.MAX_VALUE;
        float arc = 0;
        Vector3f prev = toBody(right, curve.at(0, new Vector3f())), now = new Vector3f();
        for (int i = 1; i <= SPINE_SAMPLES; i++) {
            toBody(right, curve.at(curve.length * i / SPINE_SAMPLES, now));
            arc += through(prev, now, DEEP);
            prev.set(now);
        }
        // Feathers spread and lengthen with the spine, by a factor from 1 to maxStretch. A spine
        // of length 30 with natural 20 and maxStretch 1.25 gives 1.25.
        float live = Math.max(1, Math.min(curve.length / natural, maxStretch));
        Vector3f axis = new Vector3f(0f, 0f, right ? -1f : 1f), c = new Vector3f();
        Matrix3f m = new Matrix3f(), shapeOf = new Matrix3f();
        Vector3f scratch = new Vector3f();
        for (Probe probe : probes) {
            curve.feather(probe.base * live, probe.length * live, axis, c, m);
            // Applied to a point, probe.turn acts first, then the stretch and width scale, then
            // the spine frame.
            shapeOf.set(m).scale(live, probe.root ? rootWidth : width, 1).mul(probe.turn);
            arc += kite(right, c, shapeOf, probe.length, probe.width, DEEP, scratch);
        }
        return arc;
    }

    /**
     * How far a kite-shaped feather at <code>at</code> runs through the boxes: its root, tip
     * and two side corners at 15% of its length, joined by six edges.
     */
    static float kite(boolean right, Vector3f at, Matrix3f shape, float length, float width, float[][] boxes,
                      Vector3f scratch) {
        Vector3f base = toBody(right, new Vector3f(at));
        Vector3f end = toBody(right, shape.transform(scratch.set(length, 0, 0)).add(at));
        Vector3f wide = shape.transform(new Vector3f(length * 0.15f, 0, 0)).add(at);
        Vector3f half = shape.transform(new Vector3f(0, width / 2, 0));
        Vector3f up = toBody(right, new Vector3f(wide).add(half));
        Vector3f down = toBody(right, new Vector3f(wide).sub(half));
        // Each edge adds its own length inside the boxes, so the sum ranks shapes against each
        // other.
        return through(base, end, boxes) + through(base, up, boxes) + through(base, down, boxes)
                + through(up, end, boxes) + through(down, end, boxes) + through(down, up, boxes);
    }

    /** Maps a point from the wing's frame into the frame of {@link #DEEP}, mirrored per side. */
    static Vector3f toBody(boolean right, Vector3f v) {
        // Right-side points are mirrored in x and z. (0, 0, 0) maps to (1.5, 3, 3) on the left and
        // (-1.5, 3, 3) on the right.
        float mx = right ? -1.5f - v.x : 1.5f + v.x;
        return right ? v.set(mx, 3 + v.y, 3 - v.z) : v.set(mx, 3 + v.y, 3 + v.z);
    }

    /** How far the segment <code>a-b</code> runs through the boxes (slab test). */
    static float through(Vector3f a, Vector3f b, float[][] boxes) {
        float arc = 0, chord = a.distance(b);
        for (float[] box : boxes) {
            float t0 = 0, t1 = 1;
            for (int i = 0; i < 3 && t0 <= t1; i++) {
                float o = a.get(i), d = b.get(i) - o;
                if (Math.abs(d) < 1e-6f) {
                    // If the segment does not move along this axis, it misses unless its
                    // coordinate is inside the slab; t1 = -1 forces the miss.
                    if (o < box[i] || o > box[i + 3]) t1 = -1;
                    continue;
                }
                float u = (box[i] - o) / d, v = (box[i + 3] - o) / d;
                t0 = Math.max(t0, Math.min(u, v));
                t1 = Math.min(t1, Math.max(u, v));
            }
            // Only a positive overlap counts, so grazing a face adds nothing.
            if (t1 > t0) arc += (t1 - t0) * chord;
        }
        return arc;
    }

    /** A designed wing: the bend side as {@link #set} takes it, and the bend parameters. */
    static final class Shape {
        final Vector3f side = new Vector3f();
        float theta, radius, curl, gamma;
    }

    /** How far along the near-to-far range a target is, 0..1. */
    static float reachShare(float distance) {
        // The share is 0 up to distance 32 and 1 from 256. A distance of 144 gives (9 - 2) / 14 =
        // 0.5.
        return Math.max(0, Math.min(1, (distance / 16f - 2) / 14));
    }

    /**
     * The wing's shape for reaching <code>target</code> from <code>p</code>. If the first
     * shape runs through the body, the root azimuth is pulled back toward
     * {@link #GAMMA_MIN}, keeping the clear shape closest to the first one, or else the
     * least piercing one.
     *
     * @return false if the target is too close or no shape reaches it
     */
    static boolean design(Vector3f p, Vector3f target, boolean right, List<Probe> probes,
                          float natural, float maxStretch, float width, float rootWidth, Shape out) {
        Vector3f u = new Vector3f(target).sub(p);
        float distance = u.length();
        if (distance < 0.01f) return false;
        u.div(distance);
        float k = reachShare(distance);
        float direction = right ? 1 : -1;
        // sideways flips sign with the side, so both wings measure azimuth alike. A target
        // straight along y counts as 90 degrees.
        float sideways = u.z * direction, s = u.x * u.x + sideways * sideways < 1e-4f ?
                90 : (float) Math.toDegrees(Math.atan2(sideways, u.x));
        float azimuthCap = s - OPEN_MIN, sideCap = s - OPEN_MAX;
        // The root azimuth trails the target's by 18 to 150 degrees: a target at 90 with k = 1
        // gives 50, and one at 10 with k = 0 gives -8. A target 30 degrees toward -y gives
        // minPitch 18, and any toward +y gives 0.
        float gamma = Math.max(sideCap, Math.min(lerp(FORWARD_NEAR, FORWARD_FAR, k), azimuthCap)),
                curl = lerp(CURL_NEAR, CURL_FAR, k),
                radius = Math.min(lerp(RADIUS_NEAR, RADIUS_FAR, k), RADIUS_SHARE * distance),
                descent = (float) Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, -u.y)))),
                minPitch = ROOT_DIP * Math.max(0, descent);
        WingBend bend = new WingBend();
        Shape trial = new Shape();
        if (!solve(p, u, distance, gamma, minPitch, direction, curl, radius, bend, out))
            return false;
        float depth = pierce(p, u, distance, right, probes, natural, maxStretch, width, rootWidth, out, bend);
        if (depth <= 0) return true;
        float low = Math.max(GAMMA_MIN, sideCap);
        // When there is no room to pull back, the first shape is kept even though it pierces.
        if (gamma <= low) return true;
        if (!solve(p, u, distance, low, minPitch, direction, curl, radius, bend, trial))
            return true;
        if (pierce(p, u, distance, right, probes, natural, maxStretch, width, rootWidth, trial, bend) > 0) {
            // Nothing in range clears the body: keep the least piercing step.
            float best = depth;
            for (int i = 1; i <= CLEAR_STEPS; i++) {
                float azimuthStep = gamma + (low - gamma) * i / CLEAR_STEPS;
                if (!solve(p, u, distance, azimuthStep, minPitch, direction, curl, radius, bend, trial))
                    continue;
                float arc = pierce(p, u, distance, right, probes, natural, maxStretch, width, rootWidth,
                        trial, bend);
                // A step must pierce less by more than 0.01 to replace the kept shape.
                if (arc < best - 0.01f) {
                    best = arc;
                    copy(trial, out);
                }
            }
            return true;
        }
        // The lowest azimuth clears: bisect toward the first one.
        float clear = low, rejected = gamma;
        copy(trial, out);
        // Six halvings leave a bracket of (gamma - low) / 64. out always holds the clear shape
        // nearest gamma.
        for (int i = 0; i < CLEAR_STEPS; i++) {
            float azimuthStep = (clear + rejected) / 2;
            if (!solve(p, u, distance, azimuthStep, minPitch, direction, curl, radius, bend, trial)
                    || pierce(p, u, distance, right, probes, natural, maxStretch, width, rootWidth,
                    trial, bend) > 0)
                rejected = azimuthStep;
            else {
                clear = azimuthStep;
                copy(trial, out);
            }
        }
        return true;
    }

    private static void copy(Shape from, Shape to) {
        to.side.set(from.side);
        to.theta = from.theta;
        to.radius = from.radius;
        to.curl = from.curl;
        to.gamma = from.gamma;
    }

    private static final int CLEAR_STEPS = 6;

    /**
     * The bend whose opening first reaches the angle between the root direction and the
     * target (at least {@link #OPEN_MIN}). The bend is scanned in steps, then bisected within
     * the bracket; when no step reaches it, the radius shrinks and the scan repeats. Failing
     * that, the closest scanned bend is kept.
     *
     * @return false when the root direction lies along the target or no bend can be laid out
     */
    private static boolean solve(Vector3f p, Vector3f u, float distance, float gammaDeg, float dipDeg,
                                 float direction, float curl, float radius, WingBend bend, Shape out) {
        float gamma = (float) Math.toRadians(gammaDeg), dip = (float) Math.toRadians(dipDeg),
                flat = (float) Math.cos(dip);
        Vector3f s = new Vector3f((float) Math.cos(gamma) * flat, (float) Math.sin(dip),
                (float) Math.sin(gamma) * flat * direction);
        // side is the part of s across u, the plane the spine bends in. Below 1e-4 squared (about
        // 0.6 degrees), s lies along u and gives no plane.
        Vector3f side = new Vector3f(s).fma(-s.dot(u), u);
        if (side.lengthSquared() < 1e-4f) return false;
        side.normalize();
        // loss, seen and keep persist over the radius tries, so the fallback is the closest bend
        // over all radii.
        float opening = angle(s, u), ceiling = THETA_LIMIT, floor = Math.max(opening, OPEN_MIN),
                seen = -1, keep = radius, loss = Float.MAX_VALUE;
        for (int attempt = 0; attempt < SHRINK_TRIES; attempt++) {
            float low = 0;
            for (float pitch = SCAN_STEP; pitch <= ceiling; pitch += SCAN_STEP) {
                if (!bend.set(p, u, side, pitch, distance, radius, curl)) break;
                if (Math.abs(bend.open - floor) < loss) {
                    loss = Math.abs(bend.open - floor);
                    seen = pitch;
                    keep = radius;
                }
                if (bend.open < floor) {
                    low = pitch;
                    continue;
                }
                float below = low, to = pitch;
                // Twelve halvings of a 3-degree bracket leave about 0.0007 degrees. The upper end
                // is the one returned.
                for (int i = 0; i < REFINE; i++) {
                    float mid = (below + to) / 2;
                    if (bend.set(p, u, side, mid, distance, radius, curl) && bend.open < floor) below = mid;
                    else to = mid;
                }
                out.side.set(side);
                out.theta = to;
                out.radius = radius;
                out.curl = curl;
                out.gamma = gammaDeg;
                return true;
            }
            // The five tries use the radius times 1, 0.8, 0.64, 0.512 and 0.4096.
            radius *= SHRINK;
        }
        // seen stays -1 only when no scanned bend could be laid out.
        if (seen < 0) return false;
        out.side.set(side);
        out.theta = seen;
        out.radius = keep;
        out.curl = curl;
        out.gamma = gammaDeg;
        return true;
    }

    static float lerp(float a, float b, float k) {
        return a + (b - a) * k;
    }

    static float angle(Vector3f a, Vector3f b) {
        // The clamp keeps rounding on unit vectors inside acos's domain.
        return (float) Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, a.dot(b)))));
    }

}
