package io.github.belleto.reacademycraft.api.client;

/**
 * The built-in beam visuals an external router can drive.
 */
public enum BeamStyle {
    /**
     * Every non-null constant is supported; supports(BeamStyle) only rejects null.
     */
    MELTDOWNER_BEAM,
    MELTDOWNER_RAY_SMALL,
    RAILGUN,
    BARRAGE_AIM,
    BARRAGE_SCATTER,
    DARK_MATTER_RAY
}
