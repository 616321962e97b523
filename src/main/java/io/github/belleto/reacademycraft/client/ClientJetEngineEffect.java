/*
 * Keeps two client tables fed by packets: JETS, the exhaust age per flying entity, and AIMS, the
 * aim target per entity. Both are drawn in the world after particles. The receive methods accept
 * only JET-Engine packets, and every entry point calls follow first so the tables never mix entity
 * ids from two levels. The client tick drops entries whose entity has left the level and ages the
 * exhausts. The render pass draws exhaust ribbons and glows from each flier's pose and glows at
 * each aim target. Logging out empties everything.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.client.render.Immediate;
import io.github.belleto.reacademycraft.client.render.WorldFrame;
import io.github.belleto.reacademycraft.client.render.WorldSubmits;
import io.github.belleto.reacademycraft.network.AimState;
import io.github.belleto.reacademycraft.network.SkillVisual;
import io.github.belleto.reacademycraft.skill.JetEngine;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;

import org.joml.Matrix4f;

/**
 * JET-Engine visuals: the exhaust trailing behind every flier ({@link SkillVisual}), and for the
 * pilot the aim mark where the flight leads ({@link AimState}): green when the way is clear, red
 * when a block is in it.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientJetEngineEffect {
    /**
     * The last target sent, and whether the server found the way to it clear.
     */
    private record Aim(Vec3 target, boolean valid) {
    }

    /** Flight ticks shown by each flier's exhaust. */
    private static final Map<Integer, Integer> JETS = new HashMap<>();
    /**
     * Aim marks by entity id, filled for whichever entity a packet names.
     */
    private static final Map<Integer, Aim> AIMS = new HashMap<>();
    @Nullable
    private static ClientLevel world;

    private ClientJetEngineEffect() {
    }

    public static void receive(AimState aim) {
        if (!JetEngine.ID.equals(aim.skill())) return;
        follow();
        // An on packet overwrites any earlier target for the entity; an off packet removes the
        // mark.
        if (aim.on()) AIMS.put(aim.entityId(), new Aim(aim.target(), aim.valid()));
        else AIMS.remove(aim.entityId());
    }

    public static void receive(SkillVisual visual) {
        if (!JetEngine.ID.equals(visual.skill())) return;
        follow();
        // putIfAbsent keeps the running age when on is sent again, so the flicker phase does not
        // restart.
        if (visual.on()) JETS.putIfAbsent(visual.entityId(), 0);
        else JETS.remove(visual.entityId());
    }

    /** Entity ids mean nothing in another level, so a level change drops everything. */
    private static void follow() {
        ClientLevel level = Minecraft.getInstance().level;
        // The comparison is by reference: a new ClientLevel object counts as a change even in the
        // same dimension, and a null level after leaving also clears the tables.
        if (level != world) {
            JETS.clear();
            AIMS.clear();
            world = level;
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        follow();
        // While the game is paused nothing is pruned or aged, so the exhaust flicker freezes.
        if (world == null || Minecraft.getInstance().isPaused()) return;
        // A flier out of sight sends no off any more, so its exhaust goes with it.
        JETS.keySet().removeIf(id -> world.getEntity(id) == null);
        AIMS.keySet().removeIf(id -> world.getEntity(id) == null);
        // The age only feeds the flicker's sine, growing by one on every unpaused tick.
        JETS.replaceAll((id, age) -> age + 1);
    }

    @SubscribeEvent
    public static void render(ExtractLevelRenderStateEvent extract) {
        WorldSubmits.on(extract, WorldSubmits.Stage.AFTER_PARTICLES, ClientJetEngineEffect::renderFrame);
    }

    private static void renderFrame(WorldFrame frame) {
        ClientLevel level = Minecraft.getInstance().level;
        // Requiring level == world skips a frame drawn before follow has seen a new level.
        if (level == null || level != world || JETS.isEmpty() && AIMS.isEmpty()) return;
        float partial = frame.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = frame.getCamera().position();
        Matrix4f pose = frame.getPoseStack().last().pose();
        Immediate.Vertices b = MdDraw.begin();
        for (Map.Entry<Integer, Integer> e : JETS.entrySet()) {
            Entity flier = level.getEntity(e.getKey());
            if (flier == null) continue;
            // The reversed look vector, so the exhaust trails behind where the flier faces, not
            // against its motion.
            Vec3 back = flier.getViewVector(partial).scale(-1);
            // The nozzle sits at 55% of the body height and 0.3 blocks behind the body's position.
            Vec3 nozzle = flier.getPosition(partial).add(0, flier.getBbHeight() * 0.55, 0).add(back.scale(0.3));
            // Flicker swings between 0.6 and 1.0, so the core's length varies from 0.72 to 1.2
            // blocks and the plume's from 1.56 to 2.6.
            float flicker = 0.8F + 0.2F * (float) Math.sin((e.getValue() + partial) * 2.3F);
            // A short bright core inside a longer, fainter plume, both fading toward the tail.
            MdDraw.ribbon(b, pose, cam, nozzle, nozzle.add(back.scale(1.2 * flicker)), 0.25F,
                    0.9F, 1.0F, 0.9F, 0.9F, 0F);
            MdDraw.ribbon(b, pose, cam, nozzle, nozzle.add(back.scale(2.6 * flicker)), 0.6F,
                    0.4F, 1.0F, 0.55F, 0.45F, 0F);
            MdDraw.glow(b, pose, cam, nozzle, 0.7F * flicker, 0.6F, 1.0F, 0.7F, 0.6F);
        }
        for (Aim aim : AIMS.values()) {
            // A clear way glows green and a blocked one red; a smaller white core is drawn over
            // either.
            float r = aim.valid() ? 0.4F : 1.0F;
            float g = aim.valid() ? 1.0F : 0.35F;
            MdDraw.glow(b, pose, cam, aim.target(), 0.9F, r, g, 0.4F, 0.5F);
            MdDraw.glow(b, pose, cam, aim.target(), 0.3F, 1F, 1F, 1F, 0.8F);
        }
        // All exhausts and aim marks share one vertex batch, which is flushed here.
        MdDraw.end(b);
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Resetting world as well means the next follow treats whatever level comes next as a
        // change.
        JETS.clear();
        AIMS.clear();
        world = null;
    }
}
