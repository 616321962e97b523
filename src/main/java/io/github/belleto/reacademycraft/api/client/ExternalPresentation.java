package io.github.belleto.reacademycraft.api.client;

import io.github.belleto.reacademycraft.client.ClientExternalBeams;
import io.github.belleto.reacademycraft.client.ClientExternalEffects;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/**
 * Client-side bridge for routers that drive AcademyCraft's presentation renderers
 * (API version {@value #API_VERSION}).
 */
public final class ExternalPresentation {

    /** API version of this bridge. */
    public static final int API_VERSION = 3;

    /** Lease length in client ticks for external effects. */
    public static final int EFFECT_LEASE_TICKS = 100;

    /**
     * Static-only bridge, never instantiated.
     */
    private ExternalPresentation() {}

    /** The API version of this bridge. */
    public static int apiVersion() {
        return API_VERSION;
    }

    /** Whether the given beam style can be rendered. */
    public static boolean supports(BeamStyle style) {
        // Every non-null style is supported, so null is the only unsupported case.
        return style != null;
    }

    /** The longest beam length for the given style. */
    public static double maxLength(BeamStyle style) {
        // All styles share a 96-block cap; a null style gets 0.
        return supports(style) ? 96.0D : 0.0D;
    }

    /** Per-owner concurrent-beam cap. */
    public static int limit(String ownerModId) {
        // The cap is the same for every owner; ownerModId is not consulted.
        return ClientExternalBeams.limit();
    }

    /** Feed one beam for the current client tick. */
    public static BeamResult beam(BeamRequest request) {
        // The result tells why a beam was refused, for example FULL once the owner's cap is
        // reached.
        return ClientExternalBeams.beam(request);
    }

    /** Explicitly end one beam. */
    public static boolean end(String ownerModId, long effectId) {
        return ClientExternalBeams.end(ownerModId, effectId);
    }

    /** End every beam a mod has live. */
    public static int clear(String ownerModId) {
        return ClientExternalBeams.clear(ownerModId);
    }

    /** Whether the given non-beam effect style can be rendered. */
    public static boolean supports(EffectStyle style) {
        return style != null;
    }

    /** Per-owner concurrent-effect cap. */
    public static int effectLimit(String ownerModId) {
        // Same cap for every owner; ownerModId is not consulted.
        return ClientExternalEffects.limit();
    }

    /** Feed one effect for the current client tick. */
    public static BeamResult play(EffectRequest request) {
        return ClientExternalEffects.play(request);
    }

    /** Start or keep alive one lasting effect. */
    public static BeamResult startEffect(EffectRequest request) {
        // Repeating the call with the same owner and effect id keeps a lasting effect alive.
        // EFFECT_LEASE_TICKS is 100 client ticks, which is 5 seconds at 20 ticks per second.
        return ClientExternalEffects.start(request);
    }

    /** Push in-place position/target updates to a live effect. */
    public static boolean updateEffect(String ownerModId, long effectId,
                                       @Nullable Vec3 position,
                                       @Nullable Vec3 target) {
        // A live effect is addressed by owner mod id plus effect id, the same pair used by
        // endEffect.
        return ClientExternalEffects.update(ownerModId, effectId, position, target);
    }

    /** Explicitly end one lasting effect. */
    public static boolean endEffect(String ownerModId, long effectId) {
        return ClientExternalEffects.end(ownerModId, effectId);
    }

    /** End every effect a mod has live. */
    public static int clearEffects(String ownerModId) {
        return ClientExternalEffects.clear(ownerModId);
    }

    /** Effects an owner currently holds. */
    public static int activeEffects(String ownerModId) {
        return ClientExternalEffects.active(ownerModId);
    }

    /**
     * Counters cover this owner's effects; the renderer totals and last-frame figures cover all
     * owners.
     */
    public static Diagnostics effectDiagnostics(String ownerModId) {
        return ClientExternalEffects.diagnostics(ownerModId);
    }

    /** Beams an owner currently holds. */
    public static int active(String ownerModId) {
        return ClientExternalBeams.active(ownerModId);
    }

    /**
     * Beam counterpart of effectDiagnostics.
     */
    public static Diagnostics diagnostics(String ownerModId) {
        return ClientExternalBeams.diagnostics(ownerModId);
    }

    /**
     * Per-owner counters plus renderer totals and last-frame draw counts.
     */
    public record Diagnostics(
            int active,
            long accepted,
            long duplicate,
            long full,
            long unsupported,
            long invalid,
            long notReady,
            int totalActive,
            int lastFrameQuads,
            int lastFrameBatches,
            long lastFrameNanos,
            long totalQuads) {
    }
}
