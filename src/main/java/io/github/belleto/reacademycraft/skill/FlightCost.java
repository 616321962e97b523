package io.github.belleto.reacademycraft.skill;

/**
 * CP/overload costs for flight. Pure functions of the progress {@code p}, clamped to [0,1]
 * (NaN counts as 0), so every value changes smoothly and can be tested without a world.
 *
 * <p>Each cost is a linear interpolation from its {@code _FROM} value at p=0 to its {@code _TO}
 * value at p=1. The share is the fraction of the distance-based due that is paid (1.0 = full
 * price). Moving costs add a flat per-second CP charge spread over 20 ticks:
 * {@code due = dist-due * share(p) + flat(p) / 20}.
 */
public final class FlightCost {

    private FlightCost() {}

    // ---- take-off costs ----

    public static final float TAKEOFF_CP_FROM = 40.0f;
    public static final float TAKEOFF_CP_TO = 20.0f;
    public static final float TAKEOFF_OVERLOAD_FROM = 10.0f;
    public static final float TAKEOFF_OVERLOAD_TO = 0.0f;

    /** Dist-due share anchors: p=0 = full price; p=1.0 = the given target share. */
    public static final float SHARE_FROM = 1.0f;
    public static final float HOVER_SHARE_TO = 0.5f; // hover pays less for waiting
    public static final float MOVE_SHARE_TO = 1.0f;
    public static final float FAST_SHARE_TO = 1.0f;
    public static final float PROPEL_SHARE_TO = 1.0f;

    /** Flat extra CP per second, from p=0 to p=1.0. */
    public static final float MOVE_EXTRA_FROM = 40.0f;
    public static final float MOVE_EXTRA_TO = 20.0f;
    public static final float FAST_EXTRA_FROM = 80.0f;
    public static final float FAST_EXTRA_TO = 40.0f;
    public static final float JET_EXTRA_FROM = 80.0f;
    public static final float JET_EXTRA_TO = 40.0f;

    private static float clamp(float p) {
        // Math.max and Math.min pass NaN through, so NaN is checked first. For example, 1.5 clamps
        // to 1 and -0.2 clamps to 0.
        return Float.isNaN(p) ? 0f : Math.max(0f, Math.min(1f, p));
    }

    // ---- single-value accessors ----

    public static float takeoffCp(float p) { return ArcGen.lerp(TAKEOFF_CP_FROM, TAKEOFF_CP_TO, clamp(p)); }
    public static float takeoffOverload(float p) { return ArcGen.lerp(TAKEOFF_OVERLOAD_FROM, TAKEOFF_OVERLOAD_TO, clamp(p)); }

    /**
     * Only p is clamped; toShare is used as given.
     */
    public static float share(float p, float toShare) { return ArcGen.lerp(SHARE_FROM, toShare, clamp(p)); }
    public static float hoverShare(float p) { return share(p, HOVER_SHARE_TO); }

    public static float moveCpPerSecond(float p) { return ArcGen.lerp(MOVE_EXTRA_FROM, MOVE_EXTRA_TO, clamp(p)); }
    public static float fastCpPerSecond(float p) { return ArcGen.lerp(FAST_EXTRA_FROM, FAST_EXTRA_TO, clamp(p)); }
    public static float jetCpPerSecond(float p) { return ArcGen.lerp(JET_EXTRA_FROM, JET_EXTRA_TO, clamp(p)); }

    /** Raw distance due, with non-finite and negative values treated as 0. */
    private static float g(float raw) { return Float.isFinite(raw) ? Math.max(0f, raw) : 0f; }

    // ---- per-tick due functions ----

    /** Hover per-tick: the dist-due at the hover share (half price at p=1.0). */
    public static float hoverDue(float p, float raw) {
        return g(raw) * hoverShare(p);
    }

    public static float moveDue(float p, float raw) {
        // At p=0 with raw=2, the due is 2 * 1.0 + 40/20 = 4 CP this tick. At p=1 the flat part
        // drops to 20/20 = 1.
        return g(raw) * share(p, MOVE_SHARE_TO) + moveCpPerSecond(p) / 20f;
    }

    public static float fastDue(float p, float raw) {
        return g(raw) * share(p, FAST_SHARE_TO) + fastCpPerSecond(p) / 20f;
    }

    public static float jetDue(float p, float raw) {
        return g(raw) * share(p, PROPEL_SHARE_TO) + jetCpPerSecond(p) / 20f;
    }

    /** Storm = hover (paid by hoverDue) + propulsion: the dist-due above the hover share plus the per-tick thrust cost. */
    public static float stormPropelExtra(float p, float raw, float flatCpPerTick) {
        // Adding this to hoverDue gives the full propel share. At p=1, hover pays 0.5 of raw and
        // this pays the other 0.5. At p=0 both shares are 1, so only the flat part remains. A
        // negative flat cost adds nothing.
        return g(raw) * (share(p, PROPEL_SHARE_TO) - hoverShare(p)) + Math.max(0f, flatCpPerTick);
    }
}
