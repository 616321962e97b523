/*
 * Lists the target classes, each with its id, its settings label key and whether it is on before
 * the player has stored a choice. Of the four, only HOSTILE starts on.
 */
package io.github.belleto.reacademycraft.skill;

/**
 * The target classes {@link ElectronMissileTargeting#classify} sorts living entities into; each is one
 * on/off setting for Electron Missile and for the Dark Matter beetles. Declaration order is row and
 * command order.
 */
public enum ElectronMissileTargetKind {
    /**
     * The ids end setting ids and are command literals, so they stay lowercase. Only hostiles are
     * targeted until the player chooses otherwise; players also need the PvP rules.
     */
    HOSTILE("hostile", true), NEUTRAL("neutral", false), FRIENDLY("friendly", false), PLAYER("player", false);

    private final String id;
    private final boolean defaultOn;

    ElectronMissileTargetKind(String id, boolean defaultOn) {
        this.id = id;
        this.defaultOn = defaultOn;
    }

    public String id() {
        return id;
    }

    public String translation() {
        // The key is the fixed prefix plus the id, so HOSTILE gives
        // academy.ability_settings.target.hostile.
        return "academy.ability_settings.target." + id;
    }

    /** Whether the kind is targeted when no choice has been stored. */
    public boolean defaultOn() {
        return defaultOn;
    }
}
