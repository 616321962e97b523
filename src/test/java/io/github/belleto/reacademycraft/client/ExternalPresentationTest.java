/*
 * Exercises the client presentation calls an add-on uses to draw beams and effects under its own
 * owner name. Each request is checked and answered with a BeamResult: ACCEPTED, DUPLICATE for an
 * id that is still live, INVALID for a bad field, or FULL once the owner's cap is reached. Beams
 * are ended one at a time or cleared in bulk, and per-owner counts track refusals and live
 * entries. Lasting effects stay only while their lease is renewed. Built-in styles of other
 * categories are carried by that skill's own client effect, such as a lightning bolt entity or the
 * mine ray end point.
 */
package io.github.belleto.reacademycraft.client;

import static io.github.belleto.reacademycraft.api.client.BeamResult.*;
import static io.github.belleto.reacademycraft.api.client.ExternalPresentation.*;
import static org.junit.jupiter.api.Assertions.*;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.api.client.BeamRequest;
import io.github.belleto.reacademycraft.api.client.BeamStyle;
import io.github.belleto.reacademycraft.api.client.EffectRequest;
import io.github.belleto.reacademycraft.api.client.EffectStyle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ExternalPresentationTest {
    /**
     * Owner name for every valid request, so the limits, diagnostics and active counts below are
     * all read under it.
     */
    static final String OWNER = "testaddon";

    @Test
    void beamsAreCheckedCappedPerOwnerAndEnded() {
        TestGame.fresh();
        LocalPlayer local = TestGame.host().client.player;
        Identifier dim = local.level().dimension().identifier();
        Vec3 from = local.position();
        // Bound to the local player by id and UUID, with an end point 20 blocks along z.
        BeamRequest ray = new BeamRequest(OWNER, 1, dim, local.getId(), local.getUUID(), from, from.add(0, 0, 20), BeamStyle.RAILGUN);
        assertEquals(ACCEPTED, beam(ray));
        // Sending the same owner and id again while the beam is live does not replace it.
        assertEquals(DUPLICATE, beam(ray));
        Vec3 to = from.add(0, 0, 20);
        // Six requests that each differ from a good one in a single field: the "academy" owner,
        // another owner name, id 0, a dimension other than the player's, an end 97 blocks away,
        // and an end equal to the start.
        for (Object[] bad : new Object[][] {{"academy", 2, dim, to}, {"nomod", 2, dim, to}, {OWNER, 0, dim, to},
                {OWNER, 2, Identifier.withDefaultNamespace("the_nether"), to}, {OWNER, 2, dim, from.add(0, 0, 97)}, {OWNER, 2, dim, from}})
            assertEquals(INVALID, beam(new BeamRequest((String) bad[0], (int) bad[1], (Identifier) bad[2], -1, null, from, (Vec3) bad[3], BeamStyle.RAILGUN)));
        // With beam 1 still live, ids 2 up to limit(OWNER) fill the owner exactly to its cap.
        for (int id = 2; id <= limit(OWNER); id++)
            assertEquals(ACCEPTED, beam(new BeamRequest(OWNER, id, dim, -1, null, from, from.add(id, 0, 0), BeamStyle.MELTDOWNER_BEAM)));
        // With limit(OWNER) beams live, one more is refused whatever its style.
        assertEquals(FULL, beam(new BeamRequest(OWNER, 99, dim, -1, null, from, from.add(0, 1, 0), BeamStyle.DARK_MATTER_RAY)));
        // Four, because four of the six bad requests named OWNER: id 0, the nether, the 97-block
        // end and the zero-length ray.
        assertEquals(4, diagnostics(OWNER).invalid()); // refusals count under the owner named
        assertTrue(end(OWNER, 1));
        // A second end of the same id returns false, since nothing is left to end.
        assertFalse(end(OWNER, 1));
        // clear returns how many beams it removed: the cap minus the beam already ended.
        assertEquals(limit(OWNER) - 1, clear(OWNER));
        assertEquals(0, active(OWNER));
    }

    @Test
    void effectsAreCheckedAndLastingOnesHoldOnlyWhileTheirLeaseIsRenewed() {
        TestGame.fresh();
        LocalPlayer local = TestGame.host().client.player;
        Identifier dim = local.level().dimension().identifier();
        Vec3 at = local.position();
        // A lasting effect on the local entity; starting it sets the external wings for that
        // entity id.
        EffectRequest wings = EffectRequest.on(OWNER, 1, dim, EffectStyle.DARK_WINGS, local.getId(), local.getUUID(), at, 1);
        assertEquals(ACCEPTED, startEffect(wings));
        assertTrue(ClientDarkWings.externalDeployed(local.getId()));
        // The same lasting request sent through play is refused, and wings given only a point and
        // no entity are refused by startEffect.
        assertEquals(INVALID, play(wings));
        assertEquals(INVALID, startEffect(EffectRequest.at(OWNER, 2, dim, EffectStyle.DARK_WINGS, at, 1)));
        // A dark air cannon spanning 97 blocks is refused, and a weak arc is refused already at 21
        // blocks.
        assertEquals(INVALID, play(EffectRequest.between(OWNER, 2, dim, EffectStyle.DARK_AIR_CANNON, at, at.add(97, 0, 0), 1)));
        assertEquals(INVALID, play(EffectRequest.between(OWNER, 2, dim, EffectStyle.ARC_WEAK, at, at.add(21, 0, 0), 1)));
        assertEquals(INVALID, play(EffectRequest.at("academy", 2, dim, EffectStyle.HEAVEN_RING, at, 1)));
        assertEquals(ACCEPTED, play(EffectRequest.at(OWNER, 3, dim, EffectStyle.HEAVEN_RING, at, 1)));
        // updateEffect moves a live effect's points. A NaN coordinate or an id with no live effect
        // returns false.
        assertTrue(updateEffect(OWNER, 1, at.add(0, 1, 0), at.add(2, 0, 0)));
        assertFalse(updateEffect(OWNER, 1, new Vec3(Double.NaN, 0, 0), null));
        assertFalse(updateEffect(OWNER, 7, at, null));
        // Waits LEASE-40 ticks without renewal. After the one-shot ring ends, only the wings
        // count.
        TestGame.ticks(EFFECT_LEASE_TICKS - 40);
        assertEquals(1, activeEffects(OWNER)); // the ring has played out
        // Starting the same request again answers DUPLICATE, yet it renews the lease: after
        // LEASE-10 more ticks (2*LEASE-50 in all) the wings still count.
        assertEquals(DUPLICATE, startEffect(wings));
        TestGame.ticks(EFFECT_LEASE_TICKS - 10);
        assertEquals(1, activeEffects(OWNER));
        // Eleven more ticks put the renewal LEASE+1 ticks back, past the lease, so the wings
        // expire.
        TestGame.ticks(11);
        assertEquals(0, activeEffects(OWNER));
        assertEquals(DUPLICATE, startEffect(wings)); // an ended id is not reused at once
        // A fresh id is accepted while id 1 is still held back.
        assertEquals(ACCEPTED, startEffect(EffectRequest.on(OWNER, 4, dim, EffectStyle.DARK_HALO, local.getId(), local.getUUID(), at, 1)));
        assertTrue(endEffect(OWNER, 4));
    }

    @Test
    void builtInStylesOfOtherCategoriesAreHeldAndDroppedByTheirSkillsClientEffects() {
        TestGame.fresh();
        LocalPlayer local = TestGame.host().client.player;
        Identifier dim = local.level().dimension().identifier();
        Vec3 at = local.position();
        // The lightning style spawns a real LightningBolt entity in the client level.
        assertEquals(ACCEPTED, play(EffectRequest.at(OWNER, 1, dim, EffectStyle.LIGHTNING, at, 1)));
        assertEquals(1, local.level().getEntitiesOfClass(LightningBolt.class, null, bolt -> true).size());
        // After five ticks the bolt is gone, and the effect is retired with it.
        TestGame.ticks(5);
        assertEquals(0, local.level().getEntitiesOfClass(LightningBolt.class, null, bolt -> true).size());
        assertEquals(0, activeEffects(OWNER)); // retired with the thunder clap's bolt
        // Full constructor: start point, end point, entity id and UUID. The mine ray effect keeps
        // its end point per entity id.
        assertEquals(ACCEPTED, startEffect(new EffectRequest(OWNER, 2, dim, EffectStyle.MINE_RAY_EXPERT, at,
                at.add(3, 0, 0), local.getId(), local.getUUID(), 1)));
        assertEquals(at.add(3, 0, 0), ClientMineRayEffect.rayEnd(local.getId()));
        // A null first point with a new second point moves only the ray end.
        assertTrue(updateEffect(OWNER, 2, null, at.add(0, 0, 5)));
        assertEquals(at.add(0, 0, 5), ClientMineRayEffect.rayEnd(local.getId()));
        assertTrue(endEffect(OWNER, 2));
        // Ending the effect drops the ray, so rayEnd returns null for that entity.
        assertNull(ClientMineRayEffect.rayEnd(local.getId()));
    }
}
