/*
 * Server side of a one-shot ore survey. cast checks refusals, charges CP and overload, sets the
 * cooldown and adds proficiency, then sends the caster an OreSurveyStart with the radius, the
 * duration and whether the survey is detailed, plays the sound and syncs the data. Every scaled
 * value comes from the proficiency p read before the gain, so a cast reflects the level it was
 * paid at. The static functions map proficiency 0..1 onto their ranges.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.AcademyNetwork;
import io.github.belleto.reacademycraft.network.OreSurveyStart;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Mine Detection: senses the ores around the caster. The server grants the survey; the caster's
 * client finds the ores in its loaded world and shows them for a while.
 */
public final class MineDetect {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "mine_detect");
    /** Proficiency per survey. */
    public static final float GAIN = 0.008F;
    /** From this proficiency on the survey tells the ores apart. */
    public static final float DETAILED_FROM = 0.5F;

    private MineDetect() {
    }

    /** Survey radius in blocks (15 → 30). */
    public static int radius(float p) {
        return Math.round(ArcGen.lerp(15, 30, p));
    }

    /** How long the ores stay shown, in ticks (100 → 200). */
    public static int duration(float p) {
        return Math.round(ArcGen.lerp(100, 200, p));
    }

    /**
     * CP cost, falling from 180 at proficiency 0 to 120 at 1; at p=0.5 it is 150.
     */
    public static float cp(float p) {
        return ArcGen.lerp(180, 120, p);
    }

    /**
     * Overload per cast, from 30 at proficiency 0 down to 20 at 1.
     */
    public static float overload(float p) {
        return ArcGen.lerp(30, 20, p);
    }

    /** Cooldown in ticks (100 → 40). */
    public static int cooldown(float p) {
        return Math.round(ArcGen.lerp(100, 40, p));
    }

    /**
     * Returns an empty string on success, otherwise the translation key of the refusal. Refusal
     * and payment come before any effect, so a refused cast changes nothing.
     */
    public static String cast(ServerPlayer player, PlayerAbilityData data) {
        String refusal = EmCasts.refusal(player, data, ID, true, false);
        if (!refusal.isEmpty()) return refusal;
        float p = data.getProficiency(ID);
        // A payment that fails leaves the data untouched, so no cooldown or proficiency is given.
        if (!data.consume(ID, cp(p), overload(p), EmCasts.creative(player))) return "academy.cast.cp";
        data.setCooldown(ID, cooldown(p));
        data.addProficiency(ID, GAIN);
        // p is read before addProficiency, so this cast's gain does not count toward the survey;
        // p=0.5 or more already selects the detailed one.
        AcademyNetwork.send(player, new OreSurveyStart(radius(p), duration(p), p >= DETAILED_FROM));
        EmCasts.play(player, AcademySoundIds.EM_MINEDETECT, 0.8F, 1.0F);
        AbilitySyncEvents.sync(player, true);
        return "";
    }
}
