/*
 * Holds fixed Identifier constants for sound events, all in the "academy" namespace. Each constant
 * is built once during class initialization by passing a dotted path to one private helper. The
 * constants are grouped by the first segment of that path. The class is a static holder and is
 * never instantiated.
 */
package io.github.belleto.reacademycraft.api.mc;

import net.minecraft.resources.Identifier;

/**
 * Identifiers of AcademyCraft sound events.
 */
public final class AcademySoundIds {
    private AcademySoundIds() {}

    /**
     * Every constant goes through here, so the namespace is set in one place. For example,
     * id("em.railgun") yields academy:em.railgun. Being a static method, it can be called from the
     * field initializers below even though they come later in the class.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("academy", path);
    }

    /**
     * Paths starting with "em." belong to this group. The block also includes the single
     * "entity.flipcoin" path.
     */
    public static final Identifier EM_ARC_WEAK = id("em.arc_weak");
    public static final Identifier EM_ARC_STRONG = id("em.arc_strong");
    public static final Identifier EM_RAILGUN = id("em.railgun");
    public static final Identifier EM_INTENSIFY_ACTIVATE = id("em.intensify_activate");
    public static final Identifier EM_CHARGE_LOOP = id("em.charge_loop");
    public static final Identifier EM_INTENSIFY_LOOP = id("em.intensify_loop");
    public static final Identifier EM_LF_LOOP = id("em.lf_loop");
    public static final Identifier EM_MAG_MANIP = id("em.mag_manip");
    public static final Identifier EM_MOVE_LOOP = id("em.move_loop");
    public static final Identifier EM_MINEDETECT = id("em.minedetect");
    public static final Identifier ENTITY_FLIPCOIN = id("entity.flipcoin");

    /**
     * Constant names do not always mirror the path. MD_CHARGE maps to "md.md_charge", so match on
     * the path string, not the name, when wiring sounds.
     */
    public static final Identifier MD_RAY_SMALL = id("md.ray_small");
    public static final Identifier MD_MELTDOWNER = id("md.meltdowner");
    public static final Identifier MD_SHIELD_STARTUP = id("md.shield_startup");
    public static final Identifier MD_SHIELD_LOOP = id("md.shield_loop");
    public static final Identifier MD_MINE_BASIC_STARTUP = id("md.mine_basic_startup");
    public static final Identifier MD_MINE_EXPERT_STARTUP = id("md.mine_expert_startup");
    public static final Identifier MD_MINE_LUCK_STARTUP = id("md.mine_luck_startup");
    public static final Identifier MD_MINE_LOOP = id("md.mine_loop");
    public static final Identifier MD_CHARGE = id("md.md_charge");

    /**
     * These mix "entity." and "tp." paths. TP_FLASHING and TP_SHIFT keep a "tp_" prefix inside
     * their paths.
     */
    public static final Identifier ENTITY_SILBARN_HEAVY = id("entity.silbarn_heavy");
    public static final Identifier ENTITY_SILBARN_LIGHT = id("entity.silbarn_light");
    public static final Identifier TP_TP = id("tp.tp");
    public static final Identifier TP_GUTS = id("tp.guts");
    public static final Identifier TP_FLASHING = id("tp.tp_flashing");
    public static final Identifier TP_SHIFT = id("tp.tp_shift");

    /**
     * The VM_ constants all use the "vecmanip." path prefix.
     */
    public static final Identifier VM_BLOOD_RETRO = id("vecmanip.blood_retro");
    public static final Identifier VM_DIRECTED_BLAST = id("vecmanip.directed_blast");
    public static final Identifier VM_DIRECTED_SHOCK = id("vecmanip.directed_shock");
    public static final Identifier VM_GROUNDSHOCK = id("vecmanip.groundshock");
    public static final Identifier VM_PLASMA_CANNON = id("vecmanip.plasma_cannon");
    public static final Identifier VM_PLASMA_CANNON_T = id("vecmanip.plasma_cannon_t");
    public static final Identifier VM_STORM_WING = id("vecmanip.storm_wing");
    public static final Identifier VM_VEC_ACCEL = id("vecmanip.vec_accel");
    public static final Identifier VM_VEC_DEVIATION = id("vecmanip.vec_deviation");
    public static final Identifier VM_VEC_REFLECTION = id("vecmanip.vec_reflection");
}
