/*
 * Decides whether an external beam request may be shown, returning null to admit it or INVALID
 * otherwise. The checks run in this order: a style is present; the owner id is non-empty, is not
 * "academy", and passes modLoaded; the effect id is positive; the request's dimension equals the
 * current one; both endpoints are bounded; and the length lies within (0, MAX_LENGTH].
 */
package io.github.belleto.reacademycraft.visual;

import io.github.belleto.reacademycraft.api.client.BeamRequest;
import io.github.belleto.reacademycraft.api.client.BeamResult;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * Provider-independent external beam admission policy.
 */
public final class ExternalBeamRules {
    /** Maximum finite straight distance from endpoint to endpoint. */
    public static final double MAX_LENGTH = 96.0;

    /**
     * The x and z coordinates are bounded horizontally and y vertically; bounded also rejects NaN
     * and infinities.
     */
    private static final double MAX_HORIZONTAL = 30_000_000.0;
    private static final double MAX_VERTICAL = 20_000.0;

    private ExternalBeamRules() {
    }

    /** Returns null when accepted, otherwise the external result to expose. */
    @Nullable
    public static BeamResult check(
            BeamRequest request,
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
        if (!bounded(request.from()) || !bounded(request.to())) return BeamResult.INVALID;

        double length = request.from().distanceTo(request.to());
        // Coincident endpoints are refused. From (0,0,0), a target at (0,0,96) is admitted and one
        // at (0,0,96.5) is refused.
        if (length <= 0.0 || length > MAX_LENGTH) return BeamResult.INVALID;
        return null;
    }

    private static boolean bounded(@Nullable Vec3 v) {
        return v != null && Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z)
                && Math.abs(v.x) <= MAX_HORIZONTAL
                && Math.abs(v.z) <= MAX_HORIZONTAL
                && Math.abs(v.y) <= MAX_VERTICAL;
    }
}
