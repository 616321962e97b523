package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.StormWingInput;
import io.github.belleto.reacademycraft.network.StormWingState;
import io.github.belleto.reacademycraft.skill.FluidFlight;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.skill.StormWing;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Client-side Storm Wing: reads the movement keys from the local player, reports thrust changes to the server as
 * {@link StormWingInput} packets, and steers the local player's motion toward the held direction.
 *
 * <p>Controls are edge-triggered: pressing a key snaps thrust to that direction and it holds until that key is
 * released. Keys that were held while control was suspended are dead until pressed again.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientStormWing {

    /** Velocity change per tick on each axis (blocks/tick^2). */
    public static final double ACCEL = 0.16;

    /**
     * Below zero the tick handler does nothing. At 1 keys are read and thrust is reported. Any
     * other non-negative value still runs the coast branch with keys released.
     */
    private static int state = -1;
    /**
     * Server-assigned flight id; every input packet carries it, and end states from another epoch
     * are ignored.
     */
    private static int epoch;
    private static boolean stalled;
    /**
     * Last thrust value reported to the server. A packet goes out only when thrusting() differs
     * from it.
     */
    private static boolean sentThrust;

    /** Forward, back, left, right — the order {@link Keys} indexes. */
    private static final Vec3[] LOCAL = {
        new Vec3(0, 0, 1), new Vec3(0, 0, -1), new Vec3(1, 0, 0), new Vec3(-1, 0, 0)
    };

    /**
     * The thrust-key read: which of the four movement keys is held, edge-triggered.
     *
     * <p>Pressing a key snaps thrust to that direction and it stays there until that exact key is released. A key
     * marked stale stays dead until released and pressed again.
     */
    public static final class Keys {

        /**
         * Whether each key counted as pressed on the previous read; edges are detected against
         * this.
         */
        private final boolean[] down = new boolean[4];
        /**
         * A stale key is ignored until a read sees it released.
         */
        private final boolean[] stale = new boolean[4];
        private int held = -1;

        /** Current thrust direction index into {@link #LOCAL}, or {@code -1} for coast. */
        public int held() {
            return held;
        }

        /** Forget every key. */
        public void reset() {
            held = -1;
            Arrays.fill(down, false);
            Arrays.fill(stale, false);
        }

        /**
         * Empty every key and treat it as already held: release-and-press is required before it can steer. Used while
         * control is taken away mid-flight, so no phantom input follows when it returns.
         */
        public void suspend() {
            Arrays.fill(stale, true);
            Arrays.fill(down, false);
            held = -1;
        }

        /** Sample the keys with nothing marked — {@link #read(boolean[], boolean[])} with no focus marks. */
        public void read(boolean[] pressed) {
            read(pressed, new boolean[4]);
        }

        /**
         * Sample the keys for one frame. A key marked in {@code focused} does not count and is re-armed as stale, so
         * it must be released and pressed again before it can steer.
         */
        public void read(boolean[] pressed, boolean[] focused) {
            // Keys are visited in index order, so when several go down in one frame the highest
            // index wins: left and right together steer right.
            for (int i = 0; i < 4; i++) {
                if (focused[i]) {
                    stale[i] = true;
                } else if (!pressed[i]) {
                    // Stale clears only on a frame where the key is up, so a key held through a
                    // suspension never comes back on its own.
                    stale[i] = false;
                }
                boolean now = pressed[i] && !stale[i];
                // Only the newest press steers. Example: hold forward, then press left: left.
                // Release left: coast, even with forward still down, because forward has no new
                // edge.
                if (now && !down[i]) {
                    held = i;
                } else if (!now && down[i] && held == i) {
                    held = -1;
                }
                down[i] = now;
            }
        }
    }

    /**
     * One shared key state; receive, suspension and logout all reset this instance.
     */
    private static final Keys KEYS = new Keys();

    private ClientStormWing() {}

    public static int state() {
        return state;
    }

    /** The heading key's vanilla binding, or {@code null} when coasting. */
    @Nullable
    public static KeyMapping held() {
        Options options = Minecraft.getInstance().options;
        // Cases must follow the order of LOCAL and Keys.
        return switch (KEYS.held()) {
            case 0 -> options.keyUp;
            case 1 -> options.keyDown;
            case 2 -> options.keyLeft;
            case 3 -> options.keyRight;
            default -> null;
        };
    }

    public static int epoch() {
        return epoch;
    }

    public static boolean stalled() {
        return stalled;
    }

    /** Server state arrived. A fresh flight (new state or new epoch) sends an immediate sync packet. */
    public static void receive(StormWingState packet) {
        // An end state from a different epoch says nothing about the flight in progress.
        if (packet.state() < 0 && state >= 0 && packet.epoch() != epoch) {
            return;
        }
        // The keys belong to the flight that sampled them; a fresh flight starts from released keys.
        boolean fresh = packet.epoch() != epoch || state != 1;
        state = packet.state();
        epoch = packet.epoch();
        stalled = packet.stalled();
        // Any state other than flying drops the keys and the sent flag, so nothing carries over
        // into the next flight.
        if (state != 1) {
            release();
            sentThrust = false;
        } else if (fresh) {
            release();
            sentThrust = false;
            // The keys were just released, so this first packet always reports no thrust and
            // matches sentThrust.
            send();
        }
    }

    private static void release() {
        KEYS.reset();
    }

    private static boolean thrusting() {
        return KEYS.held() >= 0;
    }

    private static void send() {
        // When this returns early sentThrust is left unchanged, so the tick handler retries each
        // tick while the difference remains.
        if (state != 1 || Minecraft.getInstance().getConnection() == null) {
            return;
        }
        boolean thrust = thrusting();
        ClientPacketDistributor.sendToServer(new StormWingInput(epoch, thrust));
        sentThrust = thrust;
    }

    /**
     * Steps toward the target by at most limit and never overshoots. Example: 0.5 toward 0.1 with
     * limit 0.16 gives 0.34; 0.2 toward 0.1 gives 0.1.
     */
    private static double move(double from, double to, double limit) {
        double delta = to - from;
        return from + Math.min(Math.abs(delta), limit) * Math.signum(delta);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Pre event) {
        Minecraft client = Minecraft.getInstance();
        if (state < 0) {
            return;
        }
        LocalPlayer player = client.player;
        if (player == null) {
            return;
        }
        // An open screen, an open terminal or an unfocused window empties the keys. thrusting()
        // turns false, so a no-thrust packet follows below.
        if (state == 1 && SteeringGate.suspended(client.gui.screen() != null, TerminalHud.isOpen(), client.isWindowActive())) {
            KEYS.suspend();
        } else if (state == 1) {
            Options options = client.options;
            // Marked keys are counted as up: the frame that gave focus must not also be read as a direction.
            KEYS.read(
                    new boolean[] {
                        options.keyUp.isDown(),
                        options.keyDown.isDown(),
                        options.keyLeft.isDown(),
                        options.keyRight.isDown()
                    },
                    new boolean[] {
                        ClientFocusMarks.marked(options.keyUp),
                        ClientFocusMarks.marked(options.keyDown),
                        ClientFocusMarks.marked(options.keyLeft),
                        ClientFocusMarks.marked(options.keyRight)
                    });
        }
        if (state == 1 && thrusting() != sentThrust) {
            send();
        }

        FluidFlight.Medium medium = FluidFlight.of(player);
        boolean fluid = medium != FluidFlight.Medium.AIR;

        // A stalled flight still reports thrust to the server, but locally it takes the coast
        // branch.
        if (thrusting() && !stalled) {
            Vec3 heldDirection = LOCAL[KEYS.held()];
            PlayerAbilityData data =
                    AbilityCapabilities.of(player).orElse(null);
            // Without ability data the speed is computed as if proficiency were 0.
            double speed = StormWing.speed(data == null ? 0f : data.getProficiency(StormWing.ID))
                            * FluidFlight.speedFactor(medium, true);
            Vec3 expected = StormWing.worldSpace(heldDirection, player.getYHeadRot(), player.getXRot())
                    .scale(speed);

            if (player.isPassenger()) {
                player.stopRiding();
            }

            Vec3 motion = player.getDeltaMovement();
            // In a fluid, restore the motion before moving toward the target.
            if (fluid) {
                motion = FluidFlight.restore(player, motion);
            }
            player.setDeltaMovement(
                    move(motion.x, expected.x, ACCEL),
                    move(motion.y, expected.y, ACCEL),
                    move(motion.z, expected.z, ACCEL));
        } else {
            // Coast: a ray from 0.5 above the feet to 0.3 below, hitting block colliders only. A
            // hit pins vertical speed at 0.1. Otherwise 0.078 is added to vertical speed each
            // tick.
            Vec3 from = player.position().add(0, 0.5, 0);
            Vec3 to = player.position().add(0, -0.3, 0);
            boolean near = player.level().clip(new ClipContext(
                            from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player))
                    .getType() != HitResult.Type.MISS;
            Vec3 motion = player.getDeltaMovement();
            // In a fluid, gravity is applied to the restored motion and then damped.
            double y = fluid ? (FluidFlight.restore(player, motion).y - FluidFlight.gravity(player)) * 0.98 : motion.y;
            player.setDeltaMovement(
                    motion.x,
                    near ? 0.1 : y + 0.078,
                    motion.z);
        }
        // Cleared every tick while flying or coasting, so landing after a flight takes no fall
        // damage.
        player.fallDistance = 0.0;
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Epoch is kept, so end states from another epoch are still filtered after logging back
        // in.
        state = -1;
        stalled = false;
        sentThrust = false;
        release();
    }
}
