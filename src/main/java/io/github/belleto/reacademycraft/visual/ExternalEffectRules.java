/*
 * Decides whether an external effect request may be shown, returning null to admit it or INVALID
 * otherwise. It applies the same owner, effect id and dimension checks as the beam rules, but
 * bounds only the request position. A switch on style then adds per-style checks: endpoint
 * distance through between, a scale cap through scale, or an entity reference through entity.
 */
package io.github.belleto.reacademycraft.visual;

import io.github.belleto.reacademycraft.api.client.BeamResult;
import io.github.belleto.reacademycraft.api.client.EffectRequest;
import io.github.belleto.reacademycraft.api.client.EffectStyle;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * Provider-independent external effect admission policy.
 *
 * <p>Independent endpoint effects are capped at {@link #MAX_LENGTH}; Arc
 * effects use the stricter {@link #MAX_ARC_LENGTH} ceiling.</p>
 */
public final class ExternalEffectRules {
    /** Maximum finite straight distance for an independently requested effect. */
    public static final double MAX_LENGTH = 96.0;
    /** Arc variants use a stricter ceiling. */
    public static final double MAX_ARC_LENGTH = 20.0;

    /** Scale caps per effect style. */
    public static final float MAX_WAVE_SCALE = 8f;
    public static final float MAX_DEBRIS_RADIUS = 6f;
    public static final float MAX_SHIELD_RADIUS = 8f;
    public static final float MAX_SURROUND_SIZE = 32f;
    public static final float MAX_PLASMA_SCALE = 4f;
    /** Maximum finite endpoint distance for continuous arcs. */
    public static final double MAX_CONTINUOUS_ARC = MAX_ARC_LENGTH;

    /** Maximum reach of a dark wing stab. */
    public static final double MAX_STAB_REACH = 16.0;

    /**
     * The x and z coordinates are bounded horizontally and y vertically, as in the beam rules.
     */
    private static final double MAX_HORIZONTAL = 30_000_000.0;
    private static final double MAX_VERTICAL = 20_000.0;

    private ExternalEffectRules() {}

    /** Returns null when accepted, otherwise the external result to expose. */
    @Nullable
    public static BeamResult check(
            EffectRequest request,
            @Nullable Identifier currentDimension,
            Predicate<String> modLoaded) {
        if (request == null || request.style() == null) return BeamResult.INVALID;

        String owner = request.ownerModId();
        if (owner == null || owner.isEmpty() || owner.equals("academy") || !modLoaded.test(owner)) {
            return BeamResult.INVALID;
        }
        if (request.effectId() <= 0) return BeamResult.INVALID;
        if (request.dimension() == null || currentDimension == null
                || !request.dimension().equals(currentDimension)) {
            return BeamResult.INVALID;
        }
        if (!bounded(request.position())) return BeamResult.INVALID;

        // A switch expression over the enum, so each style must appear in some arm for this to
        // compile.
        return switch (request.style()) {
            case ARC_WEAK, ARC_STRONG, ARC_AREA -> between(request, MAX_ARC_LENGTH);
            case TELEPORT_TRAIL, SHIFT_TRAIL, WAVE_RINGS, BLOOD_SPRAY -> {
                BeamResult refused = between(request, MAX_LENGTH);
                // Only WAVE_RINGS also needs a scale within MAX_WAVE_SCALE after the distance
                // check passes; the other three styles in this arm need only the distance check.
                yield refused != null ? refused : request.style() == EffectStyle.WAVE_RINGS
                        ? scale(request, MAX_WAVE_SCALE) : null;
            }
            case GROUND_DEBRIS -> scale(request, MAX_DEBRIS_RADIUS);
            case ARC_CONTINUOUS -> between(request, MAX_CONTINUOUS_ARC);
            case ARC_SURROUND, ARC_SURROUND_NORMAL, ARC_SURROUND_BOLD ->
                    scale(request, MAX_SURROUND_SIZE);
            // Needs an entity, a bounded target and a radius within MAX_SHIELD_RADIUS.
            case LIGHT_SHIELD -> entity(request) && bounded(request.target()) ? scale(request, MAX_SHIELD_RADIUS)
                    : BeamResult.INVALID;
            case RAILGUN_HAND, JET_SHIELD, STORM_WING, MINE_RAY_BASIC, MINE_RAY_EXPERT, MINE_RAY_LUCK ->
                    entity(request) ? null : BeamResult.INVALID;
            // The target is optional here, but a target that is present must be bounded; the scale
            // must lie in (0, 4].
            case PLASMA_CANNON -> request.target() != null && !bounded(request.target())
                    ? BeamResult.INVALID : scale(request, MAX_PLASMA_SCALE);
            case DARK_WINGS, DARK_HALO -> entity(request) ? null : BeamResult.INVALID;
            case DARK_WING_STAB -> entity(request) ? between(request, MAX_STAB_REACH)
                    : BeamResult.INVALID;
            // The entity is required; the target may be absent, but if present it must be bounded.
            case DARK_FEATHER_BALL -> entity(request) && (request.target() == null || bounded(request.target()))
                    ? null : BeamResult.INVALID;
            case DARK_AIR_CANNON -> between(request, MAX_LENGTH);
            // These styles are admitted once the common checks pass.
            case ARC_BURST, LIGHTNING, BLOOD_SPLASH, BLOOD_SPLASH_LARGE, CRITICAL_FORMULA,
                 DARK_EMERGE_RING, HEAVEN_RING, ORB, RIPPLE -> null;
        };
    }

    private static boolean entity(EffectRequest request) {
        // An entity id of zero is accepted; only negative ids or a missing UUID fail.
        return request.entityId() >= 0 && request.entityUuid() != null;
    }

    @Nullable
    private static BeamResult between(EffectRequest request, double max) {
        // The target is mandatory here; a null target fails bounded. With position (0,64,0), a
        // target at (0,64,20) meets the arc cap of 20, while one at (0,64,20.1) does not.
        if (!bounded(request.target())) return BeamResult.INVALID;
        double length = request.position().distanceTo(request.target());
        return length > 0.0 && length <= max ? null : BeamResult.INVALID;
    }

    @Nullable
    private static BeamResult scale(EffectRequest request, float max) {
        // The lower bound is exclusive, and a NaN scale fails both comparisons, so it is refused.
        return request.scale() > 0 && request.scale() <= max ? null : BeamResult.INVALID;
    }

    private static boolean bounded(@Nullable Vec3 v) {
        return v != null && Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z)
                && Math.abs(v.x) <= MAX_HORIZONTAL
                && Math.abs(v.z) <= MAX_HORIZONTAL
                && Math.abs(v.y) <= MAX_VERTICAL;
    }
}
