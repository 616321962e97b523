/*
 * Plays a Groundshock ripple across a set of blocks on the client. receive picks an origin, sorts
 * the packet's blocks by distance from it, and adds one Shock to an EmFx store. That store ages
 * each Shock and expires it, and calls draw with the partial tick. Each client tick walks every
 * shock's sorted blocks with the puffed cursor and emits dust for each block whose arrival time
 * has passed. draw recomputes every block's heave from the same delay, so the dust and the motion
 * stay in step.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.GroundshockEffect;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * The Groundshock run: the struck blocks heave in turn as the shock passes, nearest the caster
 * first, each throwing up a puff of dust as it is reached. Drawn and expired through {@link EmFx}.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientGroundshock {
    /** Blocks per tick the shock runs. */
    private static final double SPEED = 1.5;
    /** Ticks one block takes to rise and settle. */
    private static final float HEAVE = 8F;
    /**
     * Colour passed to fx.box for the heaving blocks.
     */
    private static final float[] DUST = {0.6F, 0.55F, 0.45F};

    private static final class Shock extends EmFx.Entry {
        final Vec3 origin;
        final List<BlockPos> blocks;
        /** How many blocks, in reach order, have already thrown their dust. */
        int puffed;

        Shock(Vec3 origin, List<BlockPos> blocks) {
            // Lives until the farthest block has settled.
            super((int) Math.ceil(delay(origin, blocks.get(blocks.size() - 1)) + HEAVE));
            this.origin = origin;
            this.blocks = blocks;
        }
    }

    /** Ticks until the shock reaches the block. */
    private static double delay(Vec3 origin, BlockPos pos) {
        // Distance from the origin to the block's centre divided by SPEED; a block 3 blocks away
        // is reached after 2 ticks.
        return Math.sqrt(Vec3.atCenterOf(pos).distanceToSqr(origin)) / SPEED;
    }

    private static final EmFx.Store<Shock> SHOCKS = new EmFx.Store<>(ClientGroundshock::draw, false);

    private ClientGroundshock() {
    }

    /** The run starts at the caster; without the caster in view, at the first struck block. Returns it, or null. */
    @Nullable
    public static Object receive(GroundshockEffect packet) {
        // An empty list must stop here, because the Shock constructor reads the last element.
        if (packet.blocks().isEmpty() || Minecraft.getInstance().player == null) {
            return null;
        }
        Entity caster = EmFx.entity(packet.caster());
        Vec3 origin = caster != null ? caster.position() : Vec3.atCenterOf(packet.blocks().get(0));
        List<BlockPos> blocks = packet.blocks().stream()
                .sorted((a, b) -> Double.compare(delay(origin, a), delay(origin, b))).toList();
        return SHOCKS.add(new Shock(origin, blocks));
    }

    /** Throws the dust of the blocks the shock reached this tick. */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.isPaused()) {
            return;
        }
        for (Shock shock : SHOCKS.entries.values()) {
            // A loop rather than a single check, because at 1.5 blocks per tick several blocks can
            // be reached in the same tick.
            while (shock.puffed < shock.blocks.size() && delay(shock.origin, shock.blocks.get(shock.puffed)) <= shock.age) {
                BlockPos pos = shock.blocks.get(shock.puffed++);
                // Dust appears just above the block's top centre and drifts upward.
                mc.level.addParticle(ParticleTypes.POOF, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
                        0, 0.08, 0);
            }
        }
    }

    private static void draw(EmFx fx, Shock shock) {
        double now = shock.age + fx.partial;
        for (BlockPos pos : shock.blocks) {
            // Progress through this block's heave, from 0 to 1. Example: delay 2 and now 6 give
            // 0.5, which gives a lift of sin(π/2)·0.35 = 0.35 and an alpha of 0.15.
            double local = (now - delay(shock.origin, pos)) / HEAVE;
            if (local > 0 && local < 1) {
                // Up and down once over HEAVE ticks, fading as it settles.
                double lift = Math.sin(local * Math.PI) * 0.35;
                // Inflating by 0.01 keeps the box just outside the block's faces.
                fx.box(new AABB(pos).move(0, lift, 0).inflate(0.01), DUST, 0.3F * (float) (1 - local));
            }
        }
    }
}
