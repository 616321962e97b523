/*
 * Registers every built-in skill with SkillDispatch in three steps. First it builds an Owner for
 * each skill, made of named handler lambdas. It then passes three ordered lists of those owners to
 * builtInOrder. Finally it binds each castable id to a Cast that pairs a start action with one
 * owner, or with null. Each Owner has a label and five positions: up to three two-argument slot
 * actions, one one-argument action (present in every owner here) and an optional Age action, with
 * null where a skill supplies nothing. The lists and the Casts share the same Owner instances, and
 * builtInOrder runs before any builtInCast call.
 */
package io.github.belleto.reacademycraft.ability;

import io.github.belleto.reacademycraft.skill.ArcGen;
import io.github.belleto.reacademycraft.skill.BloodRetrograde;
import io.github.belleto.reacademycraft.skill.BodyIntensify;
import io.github.belleto.reacademycraft.skill.CurrentCharging;
import io.github.belleto.reacademycraft.skill.DarkDefense;
import io.github.belleto.reacademycraft.skill.DarkMatter;
import io.github.belleto.reacademycraft.skill.DarkMatterAirCannon;
import io.github.belleto.reacademycraft.skill.DarkMatterBeetles;
import io.github.belleto.reacademycraft.skill.DarkMatterRay;
import io.github.belleto.reacademycraft.skill.DirectedBlastwave;
import io.github.belleto.reacademycraft.skill.DirectedShock;
import io.github.belleto.reacademycraft.skill.ElectronBomb;
import io.github.belleto.reacademycraft.skill.ElectronMissile;
import io.github.belleto.reacademycraft.skill.Flashing;
import io.github.belleto.reacademycraft.skill.FleshRipping;
import io.github.belleto.reacademycraft.skill.Groundshock;
import io.github.belleto.reacademycraft.skill.HeavenManifest;
import io.github.belleto.reacademycraft.skill.JetEngine;
import io.github.belleto.reacademycraft.skill.LightShield;
import io.github.belleto.reacademycraft.skill.MagneticManipulation;
import io.github.belleto.reacademycraft.skill.MagneticMovement;
import io.github.belleto.reacademycraft.skill.MarkTeleport;
import io.github.belleto.reacademycraft.skill.Meltdowner;
import io.github.belleto.reacademycraft.skill.MineDetect;
import io.github.belleto.reacademycraft.skill.MineRay;
import io.github.belleto.reacademycraft.skill.PenetrateTeleport;
import io.github.belleto.reacademycraft.skill.PlasmaCannon;
import io.github.belleto.reacademycraft.skill.Railgun;
import io.github.belleto.reacademycraft.skill.RayBarrage;
import io.github.belleto.reacademycraft.skill.ScatterBomb;
import io.github.belleto.reacademycraft.skill.ShiftTeleport;
import io.github.belleto.reacademycraft.skill.StormWing;
import io.github.belleto.reacademycraft.skill.ThreateningTeleport;
import io.github.belleto.reacademycraft.skill.ThunderBolt;
import io.github.belleto.reacademycraft.skill.ThunderClap;
import io.github.belleto.reacademycraft.skill.VecAccel;
import io.github.belleto.reacademycraft.skill.VecDeviation;
import io.github.belleto.reacademycraft.skill.VecReflection;
import io.github.belleto.reacademycraft.skill.WhiteWingStab;

import java.util.List;

/**
 * Holds no state. Each handler it creates forwards to methods of a skill class, and only the
 * DarkMatter.RAY start chooses between two calls.
 */
final class BuiltinSkillDispatch {
    /**
     * Private and empty so the class is never instantiated; all use goes through the static
     * register().
     */
    private BuiltinSkillDispatch() {
    }

    /**
     * Wraps a label and an action in a SkillDispatch.Named. T is taken from the argument, which is
     * why every call site casts its lambda to SlotAction, PlayerAction, Age or Start to fix the
     * functional interface. Labels are not required to be unique here: ThunderClap.release fills
     * two positions, and three MineRay Casts all use MineRay.start.
     */
    private static <T> SkillDispatch.Named<T> named(String name, T action) {
        return new SkillDispatch.Named<>(name, action);
    }

    /**
     * Runs three phases in order: build one Owner per skill, report owner ordering through
     * builtInOrder, then register one Cast per id. Owners are shared by reference between the
     * lists and the Casts. darkRay, darkCannon, darkGuard and heaven appear only in Casts, and
     * every other owner appears in both.
     */
    static void register() {
        // ThunderClap.release fills both of the first two positions, so either one runs the same
        // release path. Renew and the one-argument stop fill positions three and four, and no Age
        // action is given.
        SkillDispatch.Owner thunderClap = new SkillDispatch.Owner("ThunderClap",
                named("ThunderClap.release", (SkillDispatch.SlotAction) (p, s) -> ThunderClap.release(p, s)),
                named("ThunderClap.release", (SkillDispatch.SlotAction) (p, s) -> ThunderClap.release(p, s)),
                named("ThunderClap.renew", (SkillDispatch.SlotAction) (p, s) -> ThunderClap.renew(p, s)),
                named("ThunderClap.stop", (SkillDispatch.PlayerAction) p -> ThunderClap.stop(p)),
                null);
        // Same shape as ThunderClap: release repeated in positions one and two, then renew and
        // stop, no Age.
        SkillDispatch.Owner railgun = new SkillDispatch.Owner("Railgun",
                named("Railgun.release", (SkillDispatch.SlotAction) (p, s) -> Railgun.release(p, s)),
                named("Railgun.release", (SkillDispatch.SlotAction) (p, s) -> Railgun.release(p, s)),
                named("Railgun.renew", (SkillDispatch.SlotAction) (p, s) -> Railgun.renew(p, s)),
                named("Railgun.stop", (SkillDispatch.PlayerAction) p -> Railgun.stop(p)),
                null);
        // Also release, release, renew, stop; this owner heads the second and third builtInOrder
        // lists.
        SkillDispatch.Owner currentCharging = new SkillDispatch.Owner("CurrentCharging",
                named("CurrentCharging.release", (SkillDispatch.SlotAction) (p, s) -> CurrentCharging.release(p, s)),
                named("CurrentCharging.release", (SkillDispatch.SlotAction) (p, s) -> CurrentCharging.release(p, s)),
                named("CurrentCharging.renew", (SkillDispatch.SlotAction) (p, s) -> CurrentCharging.renew(p, s)),
                named("CurrentCharging.stop", (SkillDispatch.PlayerAction) p -> CurrentCharging.stop(p)),
                null);
        // Release, release, renew, stop. It keeps the same neighbours, after currentCharging and
        // before magneticManipulation, in all three lists.
        SkillDispatch.Owner magneticMovement = new SkillDispatch.Owner("MagneticMovement",
                named("MagneticMovement.release", (SkillDispatch.SlotAction) (p, s) -> MagneticMovement.release(p, s)),
                named("MagneticMovement.release", (SkillDispatch.SlotAction) (p, s) -> MagneticMovement.release(p, s)),
                named("MagneticMovement.renew", (SkillDispatch.SlotAction) (p, s) -> MagneticMovement.renew(p, s)),
                named("MagneticMovement.stop", (SkillDispatch.PlayerAction) p -> MagneticMovement.stop(p)),
                null);
        // The first owner whose second position differs from its first, cancel instead of a
        // repeated release. The Meltdowner through PlasmaCannon owners below use this
        // release/cancel/renew/stop shape with no Age.
        SkillDispatch.Owner magneticManipulation = new SkillDispatch.Owner("MagneticManipulation",
                named("MagneticManipulation.release",
                        (SkillDispatch.SlotAction) (p, s) -> MagneticManipulation.release(p, s)),
                named("MagneticManipulation.cancel",
                        (SkillDispatch.SlotAction) (p, s) -> MagneticManipulation.cancel(p, s)),
                named("MagneticManipulation.renew",
                        (SkillDispatch.SlotAction) (p, s) -> MagneticManipulation.renew(p, s)),
                named("MagneticManipulation.stop", (SkillDispatch.PlayerAction) p -> MagneticManipulation.stop(p)),
                null);
        // Fills only the second, fourth and fifth positions: a slot-level cancel, a stop and an
        // Age callback. With no third-position action it is absent from the second builtInOrder
        // list, which in this file holds exactly the owners whose third position is set.
        SkillDispatch.Owner bodyIntensify = new SkillDispatch.Owner("BodyIntensify",
                null,
                named("BodyIntensify.cancel", (SkillDispatch.SlotAction) (p, s) -> BodyIntensify.cancel(p, s)),
                null,
                named("BodyIntensify.stop", (SkillDispatch.PlayerAction) p -> BodyIntensify.stop(p)),
                named("BodyIntensify.ageOn", (SkillDispatch.Age) (p, s) -> BodyIntensify.ageOn(p, s)));
        // Uses both stop overloads, the two-argument one in position two and the one-argument one
        // in position four, plus an Age callback. LightShield and ElectronMissile below share this
        // shape, so none of the three has a first or third action.
        SkillDispatch.Owner jetEngine = new SkillDispatch.Owner("JetEngine",
                null,
                named("JetEngine.stop", (SkillDispatch.SlotAction) (p, s) -> JetEngine.stop(p, s)),
                null,
                named("JetEngine.stop", (SkillDispatch.PlayerAction) p -> JetEngine.stop(p)),
                named("JetEngine.ageOn", (SkillDispatch.Age) (p, s) -> JetEngine.ageOn(p, s)));
        // Release, cancel, renew and stop, each forwarding to Meltdowner, with no Age callback.
        SkillDispatch.Owner meltdowner = new SkillDispatch.Owner("Meltdowner",
                named("Meltdowner.release", (SkillDispatch.SlotAction) (p, s) -> Meltdowner.release(p, s)),
                named("Meltdowner.cancel", (SkillDispatch.SlotAction) (p, s) -> Meltdowner.cancel(p, s)),
                named("Meltdowner.renew", (SkillDispatch.SlotAction) (p, s) -> Meltdowner.renew(p, s)),
                named("Meltdowner.stop", (SkillDispatch.PlayerAction) p -> Meltdowner.stop(p)),
                null);
        // Same four-handler shape. The label and every forwarded call name the same class, unlike
        // the dark-matter owners further down.
        SkillDispatch.Owner threateningTeleport = new SkillDispatch.Owner("ThreateningTeleport",
                named("ThreateningTeleport.release",
                        (SkillDispatch.SlotAction) (p, s) -> ThreateningTeleport.release(p, s)),
                named("ThreateningTeleport.cancel",
                        (SkillDispatch.SlotAction) (p, s) -> ThreateningTeleport.cancel(p, s)),
                named("ThreateningTeleport.renew", (SkillDispatch.SlotAction) (p, s) -> ThreateningTeleport.renew(p, s)),
                named("ThreateningTeleport.stop", (SkillDispatch.PlayerAction) p -> ThreateningTeleport.stop(p)),
                null);
        SkillDispatch.Owner penetrateTeleport = new SkillDispatch.Owner("PenetrateTeleport",
                named("PenetrateTeleport.release",
                        (SkillDispatch.SlotAction) (p, s) -> PenetrateTeleport.release(p, s)),
                named("PenetrateTeleport.cancel",
                        (SkillDispatch.SlotAction) (p, s) -> PenetrateTeleport.cancel(p, s)),
                named("PenetrateTeleport.renew", (SkillDispatch.SlotAction) (p, s) -> PenetrateTeleport.renew(p, s)),
                named("PenetrateTeleport.stop", (SkillDispatch.PlayerAction) p -> PenetrateTeleport.stop(p)),
                null);
        SkillDispatch.Owner markTeleport = new SkillDispatch.Owner("MarkTeleport",
                named("MarkTeleport.release", (SkillDispatch.SlotAction) (p, s) -> MarkTeleport.release(p, s)),
                named("MarkTeleport.cancel", (SkillDispatch.SlotAction) (p, s) -> MarkTeleport.cancel(p, s)),
                named("MarkTeleport.renew", (SkillDispatch.SlotAction) (p, s) -> MarkTeleport.renew(p, s)),
                named("MarkTeleport.stop", (SkillDispatch.PlayerAction) p -> MarkTeleport.stop(p)),
                null);
        SkillDispatch.Owner fleshRipping = new SkillDispatch.Owner("FleshRipping",
                named("FleshRipping.release", (SkillDispatch.SlotAction) (p, s) -> FleshRipping.release(p, s)),
                named("FleshRipping.cancel", (SkillDispatch.SlotAction) (p, s) -> FleshRipping.cancel(p, s)),
                named("FleshRipping.renew", (SkillDispatch.SlotAction) (p, s) -> FleshRipping.renew(p, s)),
                named("FleshRipping.stop", (SkillDispatch.PlayerAction) p -> FleshRipping.stop(p)),
                null);
        SkillDispatch.Owner shiftTeleport = new SkillDispatch.Owner("ShiftTeleport",
                named("ShiftTeleport.release", (SkillDispatch.SlotAction) (p, s) -> ShiftTeleport.release(p, s)),
                named("ShiftTeleport.cancel", (SkillDispatch.SlotAction) (p, s) -> ShiftTeleport.cancel(p, s)),
                named("ShiftTeleport.renew", (SkillDispatch.SlotAction) (p, s) -> ShiftTeleport.renew(p, s)),
                named("ShiftTeleport.stop", (SkillDispatch.PlayerAction) p -> ShiftTeleport.stop(p)),
                null);
        SkillDispatch.Owner directedShock = new SkillDispatch.Owner("DirectedShock",
                named("DirectedShock.release", (SkillDispatch.SlotAction) (p, s) -> DirectedShock.release(p, s)),
                named("DirectedShock.cancel", (SkillDispatch.SlotAction) (p, s) -> DirectedShock.cancel(p, s)),
                named("DirectedShock.renew", (SkillDispatch.SlotAction) (p, s) -> DirectedShock.renew(p, s)),
                named("DirectedShock.stop", (SkillDispatch.PlayerAction) p -> DirectedShock.stop(p)),
                null);
        SkillDispatch.Owner groundshock = new SkillDispatch.Owner("Groundshock",
                named("Groundshock.release", (SkillDispatch.SlotAction) (p, s) -> Groundshock.release(p, s)),
                named("Groundshock.cancel", (SkillDispatch.SlotAction) (p, s) -> Groundshock.cancel(p, s)),
                named("Groundshock.renew", (SkillDispatch.SlotAction) (p, s) -> Groundshock.renew(p, s)),
                named("Groundshock.stop", (SkillDispatch.PlayerAction) p -> Groundshock.stop(p)),
                null);
        SkillDispatch.Owner vecAccel = new SkillDispatch.Owner("VecAccel",
                named("VecAccel.release", (SkillDispatch.SlotAction) (p, s) -> VecAccel.release(p, s)),
                named("VecAccel.cancel", (SkillDispatch.SlotAction) (p, s) -> VecAccel.cancel(p, s)),
                named("VecAccel.renew", (SkillDispatch.SlotAction) (p, s) -> VecAccel.renew(p, s)),
                named("VecAccel.stop", (SkillDispatch.PlayerAction) p -> VecAccel.stop(p)),
                null);
        SkillDispatch.Owner directedBlastwave = new SkillDispatch.Owner("DirectedBlastwave",
                named("DirectedBlastwave.release", (SkillDispatch.SlotAction) (p, s) -> DirectedBlastwave.release(p, s)),
                named("DirectedBlastwave.cancel", (SkillDispatch.SlotAction) (p, s) -> DirectedBlastwave.cancel(p, s)),
                named("DirectedBlastwave.renew", (SkillDispatch.SlotAction) (p, s) -> DirectedBlastwave.renew(p, s)),
                named("DirectedBlastwave.stop", (SkillDispatch.PlayerAction) p -> DirectedBlastwave.stop(p)),
                null);
        SkillDispatch.Owner bloodRetrograde = new SkillDispatch.Owner("BloodRetrograde",
                named("BloodRetrograde.release", (SkillDispatch.SlotAction) (p, s) -> BloodRetrograde.release(p, s)),
                named("BloodRetrograde.cancel", (SkillDispatch.SlotAction) (p, s) -> BloodRetrograde.cancel(p, s)),
                named("BloodRetrograde.renew", (SkillDispatch.SlotAction) (p, s) -> BloodRetrograde.renew(p, s)),
                named("BloodRetrograde.stop", (SkillDispatch.PlayerAction) p -> BloodRetrograde.stop(p)),
                null);
        SkillDispatch.Owner plasmaCannon = new SkillDispatch.Owner("PlasmaCannon",
                named("PlasmaCannon.release", (SkillDispatch.SlotAction) (p, s) -> PlasmaCannon.release(p, s)),
                named("PlasmaCannon.cancel", (SkillDispatch.SlotAction) (p, s) -> PlasmaCannon.cancel(p, s)),
                named("PlasmaCannon.renew", (SkillDispatch.SlotAction) (p, s) -> PlasmaCannon.renew(p, s)),
                named("PlasmaCannon.stop", (SkillDispatch.PlayerAction) p -> PlasmaCannon.stop(p)),
                null);
        // The two-argument stop fills both of the first two positions, so neither has a separate
        // release. Renew and the one-argument stop follow, with no Age.
        SkillDispatch.Owner scatterBomb = new SkillDispatch.Owner("ScatterBomb",
                named("ScatterBomb.stop", (SkillDispatch.SlotAction) (p, s) -> ScatterBomb.stop(p, s)),
                named("ScatterBomb.stop", (SkillDispatch.SlotAction) (p, s) -> ScatterBomb.stop(p, s)),
                named("ScatterBomb.renew", (SkillDispatch.SlotAction) (p, s) -> ScatterBomb.renew(p, s)),
                named("ScatterBomb.stop", (SkillDispatch.PlayerAction) p -> ScatterBomb.stop(p)),
                null);
        // Shaped like ScatterBomb. This single owner is shared by the BASIC, EXPERT and LUCK Casts
        // below, so all three variants reach the same stop and renew handlers.
        SkillDispatch.Owner mineRay = new SkillDispatch.Owner("MineRay",
                named("MineRay.stop", (SkillDispatch.SlotAction) (p, s) -> MineRay.stop(p, s)),
                named("MineRay.stop", (SkillDispatch.SlotAction) (p, s) -> MineRay.stop(p, s)),
                named("MineRay.renew", (SkillDispatch.SlotAction) (p, s) -> MineRay.renew(p, s)),
                named("MineRay.stop", (SkillDispatch.PlayerAction) p -> MineRay.stop(p)),
                null);
        // Same shape as JetEngine: a two-argument stop in position two, a one-argument stop in
        // position four and an Age callback.
        SkillDispatch.Owner lightShield = new SkillDispatch.Owner("LightShield",
                null,
                named("LightShield.stop", (SkillDispatch.SlotAction) (p, s) -> LightShield.stop(p, s)),
                null,
                named("LightShield.stop", (SkillDispatch.PlayerAction) p -> LightShield.stop(p)),
                named("LightShield.ageOn", (SkillDispatch.Age) (p, s) -> LightShield.ageOn(p, s)));
        // Also the JetEngine shape. It sits in the first and third lists but not the second,
        // because position three is null.
        SkillDispatch.Owner electronMissile = new SkillDispatch.Owner("ElectronMissile",
                null,
                named("ElectronMissile.stop", (SkillDispatch.SlotAction) (p, s) -> ElectronMissile.stop(p, s)),
                null,
                named("ElectronMissile.stop", (SkillDispatch.PlayerAction) p -> ElectronMissile.stop(p)),
                named("ElectronMissile.ageOn", (SkillDispatch.Age) (p, s) -> ElectronMissile.ageOn(p, s)));
        // Supplies only a stop and an Age callback, and its Cast uses toggle as the start. It
        // appears only in the third builtInOrder list, since the first two hold only owners with a
        // second- or third-position action.
        SkillDispatch.Owner flashing = new SkillDispatch.Owner("Flashing",
                null,
                null,
                null,
                named("Flashing.stop", (SkillDispatch.PlayerAction) p -> Flashing.stop(p)),
                named("Flashing.ageOn", (SkillDispatch.Age) (p, s) -> Flashing.ageOn(p, s)));
        // Stop only, with no Age. Like StormWing and VecReflection below, it appears only in the
        // third list and is cast through toggle.
        SkillDispatch.Owner vecDeviation = new SkillDispatch.Owner("VecDeviation",
                null,
                null,
                null,
                named("VecDeviation.stop", (SkillDispatch.PlayerAction) p -> VecDeviation.stop(p)),
                null);
        // Stop only. Its slot in the third list falls between directedBlastwave and
        // bloodRetrograde.
        SkillDispatch.Owner stormWing = new SkillDispatch.Owner("StormWing",
                null,
                null,
                null,
                named("StormWing.stop", (SkillDispatch.PlayerAction) p -> StormWing.stop(p)),
                null);
        // Stop only. Its slot in the third list falls between bloodRetrograde and plasmaCannon.
        SkillDispatch.Owner vecReflection = new SkillDispatch.Owner("VecReflection",
                null,
                null,
                null,
                named("VecReflection.stop", (SkillDispatch.PlayerAction) p -> VecReflection.stop(p)),
                null);
        // The local name darkRay differs from the label DarkMatterRay. This owner has a stop and
        // an Age callback but is in none of the builtInOrder lists, so it reaches SkillDispatch
        // only through the DarkMatter.RAY Cast.
        SkillDispatch.Owner darkRay = new SkillDispatch.Owner("DarkMatterRay",
                null,
                null,
                null,
                named("DarkMatterRay.stop", (SkillDispatch.PlayerAction) p -> DarkMatterRay.stop(p)),
                named("DarkMatterRay.ageOn", (SkillDispatch.Age) (p, s) -> DarkMatterRay.ageOn(p, s)));
        // Stop only, and like darkRay it is registered only through its Cast.
        // DarkMatterAirCannon.active is what the DarkMatter.RAY start checks before choosing
        // queueNext or DarkMatterRay.toggle.
        SkillDispatch.Owner darkCannon = new SkillDispatch.Owner("DarkMatterAirCannon",
                null,
                null,
                null,
                named("DarkMatterAirCannon.stop", (SkillDispatch.PlayerAction) p -> DarkMatterAirCannon.stop(p)),
                null);
        // Labelled WhiteWingGuard while forwarding to DarkDefense with the fixed DarkMatter.GUARD
        // argument. The Age lambda drops its second argument and passes GUARD instead, so
        // DarkDefense.ageOn gets the constant rather than the value SkillDispatch supplies.
        SkillDispatch.Owner darkGuard = new SkillDispatch.Owner("WhiteWingGuard",
                null,
                null,
                null,
                named("WhiteWingGuard.stop", (SkillDispatch.PlayerAction) p -> DarkDefense.stop(p, DarkMatter.GUARD)),
                named("WhiteWingGuard.ageOn",
                        (SkillDispatch.Age) (p, s) -> DarkDefense.ageOn(p, DarkMatter.GUARD)));
        // Standard release/cancel/renew/stop owner, placed just before darkBeetle at the end of
        // every list.
        SkillDispatch.Owner whiteWingStab = new SkillDispatch.Owner("WhiteWingStab",
                named("WhiteWingStab.release", (SkillDispatch.SlotAction) (p, s) -> WhiteWingStab.release(p, s)),
                named("WhiteWingStab.cancel", (SkillDispatch.SlotAction) (p, s) -> WhiteWingStab.cancel(p, s)),
                named("WhiteWingStab.renew", (SkillDispatch.SlotAction) (p, s) -> WhiteWingStab.renew(p, s)),
                named("WhiteWingStab.stop", (SkillDispatch.PlayerAction) p -> WhiteWingStab.stop(p)),
                null);
        // Labelled DarkMatterBeetle but forwarding to DarkMatterBeetles. Its one-argument stop
        // calls stopPress, which pairs with the press method its Cast uses as the start.
        SkillDispatch.Owner darkBeetle = new SkillDispatch.Owner("DarkMatterBeetle",
                named("DarkMatterBeetle.release",
                        (SkillDispatch.SlotAction) (p, s) -> DarkMatterBeetles.release(p, s)),
                named("DarkMatterBeetle.cancel",
                        (SkillDispatch.SlotAction) (p, s) -> DarkMatterBeetles.cancel(p, s)),
                named("DarkMatterBeetle.renew",
                        (SkillDispatch.SlotAction) (p, s) -> DarkMatterBeetles.renew(p, s)),
                named("DarkMatterBeetle.stop",
                        (SkillDispatch.PlayerAction) p -> DarkMatterBeetles.stopPress(p)),
                null);

        // Passes three ordered lists of the same Owner instances. In this file the first holds the
        // 25 owners with a second-position action, the second the 21 with a third-position action,
        // and the third 29 owners, every one built so far except darkRay, darkCannon and
        // darkGuard. Order differs between lists: currentCharging is third in the first list but
        // first in the other two, so a new owner must be placed in each list separately.
        SkillDispatch.builtInOrder(List.of(
                thunderClap,
                railgun,
                currentCharging,
                magneticMovement,
                magneticManipulation,
                bodyIntensify,
                jetEngine,
                meltdowner,
                threateningTeleport,
                penetrateTeleport,
                markTeleport,
                fleshRipping,
                shiftTeleport,
                directedShock,
                groundshock,
                vecAccel,
                directedBlastwave,
                bloodRetrograde,
                plasmaCannon,
                scatterBomb,
                mineRay,
                lightShield,
                electronMissile,
                whiteWingStab,
                darkBeetle
        ), List.of(
                currentCharging,
                magneticMovement,
                magneticManipulation,
                thunderClap,
                railgun,
                scatterBomb,
                mineRay,
                meltdowner,
                threateningTeleport,
                penetrateTeleport,
                markTeleport,
                fleshRipping,
                shiftTeleport,
                directedShock,
                groundshock,
                vecAccel,
                directedBlastwave,
                bloodRetrograde,
                plasmaCannon,
                whiteWingStab,
                darkBeetle
        ), List.of(
                currentCharging,
                magneticMovement,
                magneticManipulation,
                bodyIntensify,
                thunderClap,
                railgun,
                scatterBomb,
                lightShield,
                mineRay,
                jetEngine,
                electronMissile,
                meltdowner,
                threateningTeleport,
                penetrateTeleport,
                markTeleport,
                fleshRipping,
                shiftTeleport,
                flashing,
                directedShock,
                groundshock,
                vecAccel,
                vecDeviation,
                directedBlastwave,
                stormWing,
                bloodRetrograde,
                vecReflection,
                plasmaCannon,
                whiteWingStab,
                darkBeetle
        ));

        // A Cast with a null owner has no per-skill handlers attached. The lambda ignores its
        // third argument and calls cast with the first two. MineDetect, ThunderBolt, ElectronBomb
        // and RayBarrage are registered the same way.
        SkillDispatch.builtInCast(ArcGen.ID, new SkillDispatch.Cast(
                named("ArcGen.cast", (SkillDispatch.Start) (p, d, s) -> ArcGen.cast(p, d)),
                null));
        // The method reference must match Start's three-argument shape directly. The owner passed
        // here is the instance already placed in builtInOrder, so the Cast and the lists share its
        // handlers.
        SkillDispatch.builtInCast(CurrentCharging.ID, new SkillDispatch.Cast(
                named("CurrentCharging.start", (SkillDispatch.Start) CurrentCharging::start),
                currentCharging));
        SkillDispatch.builtInCast(MagneticMovement.ID, new SkillDispatch.Cast(
                named("MagneticMovement.start", (SkillDispatch.Start) MagneticMovement::start),
                magneticMovement));
        SkillDispatch.builtInCast(MagneticManipulation.ID, new SkillDispatch.Cast(
                named("MagneticManipulation.start", (SkillDispatch.Start) MagneticManipulation::start),
                magneticManipulation));
        // BodyIntensify starts through its own start method. The handlers that follow come from an
        // owner with only cancel, stop and Age set.
        SkillDispatch.builtInCast(BodyIntensify.ID, new SkillDispatch.Cast(
                named("BodyIntensify.start", (SkillDispatch.Start) BodyIntensify::start),
                bodyIntensify));
        // Another ownerless Cast whose lambda forwards only the first two Start arguments.
        SkillDispatch.builtInCast(MineDetect.ID, new SkillDispatch.Cast(
                named("MineDetect.cast", (SkillDispatch.Start) (p, d, s) -> MineDetect.cast(p, d)),
                null));
        SkillDispatch.builtInCast(ThunderBolt.ID, new SkillDispatch.Cast(
                named("ThunderBolt.cast", (SkillDispatch.Start) (p, d, s) -> ThunderBolt.cast(p, d)),
                null));
        SkillDispatch.builtInCast(Railgun.ID, new SkillDispatch.Cast(
                named("Railgun.start", (SkillDispatch.Start) Railgun::start),
                railgun));
        SkillDispatch.builtInCast(ThunderClap.ID, new SkillDispatch.Cast(
                named("ThunderClap.start", (SkillDispatch.Start) ThunderClap::start),
                thunderClap));
        SkillDispatch.builtInCast(ElectronBomb.ID, new SkillDispatch.Cast(
                named("ElectronBomb.cast", (SkillDispatch.Start) (p, d, s) -> ElectronBomb.cast(p, d)),
                null));
        // ScatterBomb's start is paired with an owner whose first two positions both hold the
        // two-argument stop.
        SkillDispatch.builtInCast(ScatterBomb.ID, new SkillDispatch.Cast(
                named("ScatterBomb.start", (SkillDispatch.Start) ScatterBomb::start),
                scatterBomb));
        SkillDispatch.builtInCast(LightShield.ID, new SkillDispatch.Cast(
                named("LightShield.start", (SkillDispatch.Start) LightShield::start),
                lightShield));
        // Three ids share one owner. Each Start lambda puts its variant constant first in the call
        // to MineRay.start and passes the three Start arguments after it. For MineRay.LUCK.id(),
        // for example, the call becomes MineRay.start(MineRay.LUCK, p, d, s), with the mineRay
        // owner attached.
        SkillDispatch.builtInCast(MineRay.BASIC.id(), new SkillDispatch.Cast(
                named("MineRay.start", (SkillDispatch.Start) (p, d, s) -> MineRay.start(MineRay.BASIC, p, d, s)),
                mineRay));
        // Same owner and label as the BASIC Cast, differing only in the EXPERT constant and id.
        SkillDispatch.builtInCast(MineRay.EXPERT.id(), new SkillDispatch.Cast(
                named("MineRay.start", (SkillDispatch.Start) (p, d, s) -> MineRay.start(MineRay.EXPERT, p, d, s)),
                mineRay));
        // Third MineRay variant. All three Casts carry the label MineRay.start, so the label alone
        // does not identify the variant.
        SkillDispatch.builtInCast(MineRay.LUCK.id(), new SkillDispatch.Cast(
                named("MineRay.start", (SkillDispatch.Start) (p, d, s) -> MineRay.start(MineRay.LUCK, p, d, s)),
                mineRay));
        // JetEngine's start is paired with the owner that uses both stop overloads and an Age
        // callback.
        SkillDispatch.builtInCast(JetEngine.ID, new SkillDispatch.Cast(
                named("JetEngine.start", (SkillDispatch.Start) JetEngine::start),
                jetEngine));
        SkillDispatch.builtInCast(RayBarrage.ID, new SkillDispatch.Cast(
                named("RayBarrage.cast", (SkillDispatch.Start) (p, d, s) -> RayBarrage.cast(p, d)),
                null));
        // ElectronMissile's start is paired with an owner whose positions two and four are its
        // stop overloads.
        SkillDispatch.builtInCast(ElectronMissile.ID, new SkillDispatch.Cast(
                named("ElectronMissile.start", (SkillDispatch.Start) ElectronMissile::start),
                electronMissile));
        SkillDispatch.builtInCast(Meltdowner.ID, new SkillDispatch.Cast(
                named("Meltdowner.start", (SkillDispatch.Start) Meltdowner::start),
                meltdowner));
        SkillDispatch.builtInCast(ThreateningTeleport.ID, new SkillDispatch.Cast(
                named("ThreateningTeleport.start", (SkillDispatch.Start) ThreateningTeleport::start),
                threateningTeleport));
        SkillDispatch.builtInCast(PenetrateTeleport.ID, new SkillDispatch.Cast(
                named("PenetrateTeleport.start", (SkillDispatch.Start) PenetrateTeleport::start),
                penetrateTeleport));
        SkillDispatch.builtInCast(MarkTeleport.ID, new SkillDispatch.Cast(
                named("MarkTeleport.start", (SkillDispatch.Start) MarkTeleport::start),
                markTeleport));
        SkillDispatch.builtInCast(FleshRipping.ID, new SkillDispatch.Cast(
                named("FleshRipping.start", (SkillDispatch.Start) FleshRipping::start),
                fleshRipping));
        SkillDispatch.builtInCast(ShiftTeleport.ID, new SkillDispatch.Cast(
                named("ShiftTeleport.start", (SkillDispatch.Start) ShiftTeleport::start),
                shiftTeleport));
        // Flashing::toggle is passed as the Start like any start method, and it is paired with the
        // stop-and-Age owner.
        SkillDispatch.builtInCast(Flashing.ID, new SkillDispatch.Cast(
                named("Flashing.toggle", (SkillDispatch.Start) Flashing::toggle),
                flashing));
        SkillDispatch.builtInCast(DirectedShock.ID, new SkillDispatch.Cast(
                named("DirectedShock.start", (SkillDispatch.Start) DirectedShock::start),
                directedShock));
        SkillDispatch.builtInCast(Groundshock.ID, new SkillDispatch.Cast(
                named("Groundshock.start", (SkillDispatch.Start) Groundshock::start),
                groundshock));
        SkillDispatch.builtInCast(VecAccel.ID, new SkillDispatch.Cast(
                named("VecAccel.start", (SkillDispatch.Start) VecAccel::start),
                vecAccel));
        // VecDeviation's Start is toggle, paired with an owner holding only a stop.
        SkillDispatch.builtInCast(VecDeviation.ID, new SkillDispatch.Cast(
                named("VecDeviation.toggle", (SkillDispatch.Start) VecDeviation::toggle),
                vecDeviation));
        SkillDispatch.builtInCast(DirectedBlastwave.ID, new SkillDispatch.Cast(
                named("DirectedBlastwave.start", (SkillDispatch.Start) DirectedBlastwave::start),
                directedBlastwave));
        // StormWing is also cast through toggle with a stop-only owner.
        SkillDispatch.builtInCast(StormWing.ID, new SkillDispatch.Cast(
                named("StormWing.toggle", (SkillDispatch.Start) StormWing::toggle),
                stormWing));
        SkillDispatch.builtInCast(BloodRetrograde.ID, new SkillDispatch.Cast(
                named("BloodRetrograde.start", (SkillDispatch.Start) BloodRetrograde::start),
                bloodRetrograde));
        // VecReflection follows the same toggle-plus-stop-only pattern as StormWing and
        // VecDeviation.
        SkillDispatch.builtInCast(VecReflection.ID, new SkillDispatch.Cast(
                named("VecReflection.toggle", (SkillDispatch.Start) VecReflection::toggle),
                vecReflection));
        SkillDispatch.builtInCast(PlasmaCannon.ID, new SkillDispatch.Cast(
                named("PlasmaCannon.start", (SkillDispatch.Start) PlasmaCannon::start),
                plasmaCannon));
        SkillDispatch.builtInCast(WhiteWingStab.ID, new SkillDispatch.Cast(
                named("WhiteWingStab.start", (SkillDispatch.Start) WhiteWingStab::start),
                whiteWingStab));
        // While the air cannon is active, the ray is queued behind it instead of toggled directly.
        SkillDispatch.builtInCast(DarkMatter.RAY, new SkillDispatch.Cast(
                named("DarkMatterRay.toggle", (SkillDispatch.Start) (p, d, s) ->
                        DarkMatterAirCannon.active(p)
                                ? DarkMatterAirCannon.queueNext(p, d, DarkMatter.RAY, s, 20.0F)
                                : DarkMatterRay.toggle(p, d, s)),
                darkRay));
        // The air cannon registers its own start. The RAY Cast above calls
        // DarkMatterAirCannon.active and may hand the request to DarkMatterAirCannon.queueNext, so
        // the cannon's active state also governs how the ray is cast.
        SkillDispatch.builtInCast(DarkMatter.AIR_CANNON, new SkillDispatch.Cast(
                named("DarkMatterAirCannon.start", (SkillDispatch.Start) DarkMatterAirCannon::start),
                darkCannon));
        // The Start lambda adds DarkMatter.GUARD as a fourth argument to DarkDefense.toggle,
        // matching the constant the darkGuard stop and Age handlers pass.
        SkillDispatch.builtInCast(DarkMatter.GUARD, new SkillDispatch.Cast(
                named("WhiteWingGuard.toggle", (SkillDispatch.Start) (p, d, s) ->
                        DarkDefense.toggle(p, d, s, DarkMatter.GUARD)),
                darkGuard));
        // The start is press, and the darkBeetle owner's stop position calls stopPress.
        SkillDispatch.builtInCast(DarkMatter.BEETLE, new SkillDispatch.Cast(
                named("DarkMatterBeetle.press", (SkillDispatch.Start) DarkMatterBeetles::press),
                darkBeetle));

        // Built after builtInOrder has already run, so this owner is in none of the three lists
        // and reaches SkillDispatch only as the owner of the DarkMatter.HEAVEN Cast. It supplies
        // just a stop and an Age callback.
        SkillDispatch.Owner heaven = new SkillDispatch.Owner("HeavenManifest",
                null,
                null,
                null,
                named("HeavenManifest.stop", (SkillDispatch.PlayerAction) p -> HeavenManifest.stop(p)),
                named("HeavenManifest.ageOn", (SkillDispatch.Age) (p, s) -> HeavenManifest.ageOn(p, s)));
        // Toggle-based start for the DarkMatter.HEAVEN id, paired with the heaven owner. This is
        // the last registration, so every other Cast is registered before it.
        SkillDispatch.builtInCast(DarkMatter.HEAVEN, new SkillDispatch.Cast(
                named("HeavenManifest.toggle", (SkillDispatch.Start) HeavenManifest::toggle),
                heaven));
    }
}
