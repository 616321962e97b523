package io.github.belleto.reacademycraft.api.client;

/**
 * The built-in Academy presentation effects an external router can drive.
 */
public enum EffectStyle {
    ARC_WEAK,
    ARC_STRONG,
    ARC_AREA,
    ARC_BURST,
    LIGHTNING,
    TELEPORT_TRAIL,
    SHIFT_TRAIL,
    WAVE_RINGS,
    BLOOD_SPLASH,
    BLOOD_SPLASH_LARGE,
    CRITICAL_FORMULA,
    BLOOD_SPRAY,
    GROUND_DEBRIS,
    RAILGUN_HAND,
    ORB,
    ARC_CONTINUOUS,
    ARC_SURROUND,
    ARC_SURROUND_NORMAL,
    ARC_SURROUND_BOLD,
    RIPPLE,
    LIGHT_SHIELD,
    JET_SHIELD,
    STORM_WING,
    PLASMA_CANNON,
    MINE_RAY_BASIC,
    MINE_RAY_EXPERT,
    MINE_RAY_LUCK,
    DARK_WINGS,
    DARK_WING_STAB,
    DARK_FEATHER_BALL,
    DARK_HALO,
    DARK_AIR_CANNON,
    DARK_EMERGE_RING,
    HEAVEN_RING;

    /** Whether this style lasts for the whole effect lifetime rather than playing once. */
    public boolean lasting() {
        // Only the styles listed here are lasting and suited to startEffect; every other style,
        // including any new constant not added here, falls to the default and counts as one-shot.
        return switch (this) {
            case ORB, ARC_CONTINUOUS, ARC_SURROUND, ARC_SURROUND_NORMAL, ARC_SURROUND_BOLD, RIPPLE,
                    LIGHT_SHIELD, JET_SHIELD, STORM_WING, PLASMA_CANNON,
                    MINE_RAY_BASIC, MINE_RAY_EXPERT, MINE_RAY_LUCK, DARK_WINGS, DARK_HALO -> true;
            default -> false;
        };
    }
}
