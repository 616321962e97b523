package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.WhiteWingFlightInput;
import io.github.belleto.reacademycraft.network.WhiteWingFlightState;
import io.github.belleto.reacademycraft.skill.AbilitySettings;
import io.github.belleto.reacademycraft.skill.DarkMatter;
import io.github.belleto.reacademycraft.skill.FluidFlight;
import io.github.belleto.reacademycraft.skill.WhiteWingFlight;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Client half of Flight; see {@link io.github.belleto.reacademycraft.skill.WhiteWingFlight}.
 *
 * <p>Takes the state synced by {@link WhiteWingFlightState}, sends takeoff, stop and movement input
 * to the server (movement only when it changes), and predicts the player's motion locally by steering
 * it toward the input's target velocity.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientWhiteWingFlight {
	private static boolean on;
	private static boolean fast;
	private static boolean safetyHover;
	private static boolean sentMoving;
	private static boolean wasSprint;
	/** Epoch of the current flight episode, sent back with movement input. */
	private static int epoch;

	/** Ticks of forced lift at the start of a fresh episode. */
	private static final int LIFT_TICKS = 10;
	/** Minimum vertical speed per tick while {@link #lift} is active. */
	private static final double LIFT_SPEED = 0.06;
	/** Ticks left to hold the lift target. */
	private static int lift;

	/** Ticks Space must be held in the air before a takeoff is requested (hold mode). */
	public static final int HOLD_TICKS = 6;
	/** Ticks Space has been held while not flying. */
	private static int jumpHeld;
	private static boolean takeoffSent;

	/** Max ticks between two presses that still count as a double tap. */
	public static final int DOUBLE_TAP_TICKS = 7;
	/** Ticks since Space/Sneak was last pressed; 100 means no pending tap. */
	private static int sinceJump = 100;
	private static int sinceSneak = 100;
	private static boolean wasJump;
	private static boolean wasSneak;
	/** This tick's Space press completed a double tap. */
	private static boolean jumpDouble;
	/** This tick's Sneak press completed a double tap. */
	private static boolean sneakDouble;
	/** Ticks since the episode started; gates landing detection. */
	private static int flightAge;
	/** Player Y when the episode started. */
	private static double lastY;
	/** A stop request was already sent for this episode. */
	private static boolean stopSent;

	/** Predicted speed per tick while flying fast. */
	private static double speed;

	private ClientWhiteWingFlight() {
	}

	/** Whether flight is on, as last synced by the server. */
	public static boolean active() {
		return on;
	}

	public static boolean isFast() {
		return on && fast;
	}

	public static void receive(WhiteWingFlightState packet) {
		// A new epoch, or flight turning on, starts a fresh episode; a resync within the same
		// episode keeps speed, lift and landing state.
		boolean fresh = packet.epoch() != epoch || !on;
		on = packet.on();
		epoch = packet.epoch();
		fast = packet.fast();
		safetyHover = packet.safetyHover();
		// Reset tap memory, taking keys already held as held, so they don't read as fresh presses.
		var opts = Minecraft.getInstance().options;
		sinceSneak = 100;
		sinceJump = 100;
		wasJump = opts.keyJump.isDown();
		wasSneak = opts.keyShift.isDown();
		stopSent = false;
		if (!on) {
			sentMoving = false;
			speed = 0.0;
			lift = 0;
			jumpHeld = 0;
			// Swallow a Space press still held so it can't request another takeoff until released.
			takeoffSent = opts.keyJump.isDown();
		}
		else if (fresh) {
			sentMoving = false;
			speed = 0.0;
			lift = LIFT_TICKS;
			flightAge = 0;
			wasSprint = opts.keySprint.isDown();
			var lp = Minecraft.getInstance().player;
			lastY = lp == null ? 0.0 : lp.getY();
		}
	}

	/**
	 * Records the sent state even with no connection, so an unchanged movement state is not resent
	 * every tick.
	 */
	private static void send(boolean moving, boolean fastPressed) {
		if (Minecraft.getInstance().getConnection() != null)
			ClientPacketDistributor.sendToServer(new WhiteWingFlightInput(epoch, moving, fastPressed));
		sentMoving = moving;
	}

	/** Whether the takeoff setting is "double": double jump takes off and stops, instead of hold and double sneak. */
	private static boolean doubleTapMode() {
		return "double".equals(ClientSkillSettings.value(AbilitySettings.FLIGHT_TAKEOFF));
	}

	/**
	 * Tracks presses of Space and Sneak: a press within {@link #DOUBLE_TAP_TICKS} of the previous one
	 * is a double tap, which clears the memory so a third press starts over.
	 */
	private static void watchTaps(boolean jump, boolean sneak) {
		jumpDouble = false;
		sneakDouble = false;
		if (jump && !wasJump) {
			// sinceJump stays capped at 100, so a press after a long pause never counts as a
			// double tap.
			jumpDouble = sinceJump <= DOUBLE_TAP_TICKS;
			sinceJump = jumpDouble ? 100 : 0;
		}
		else if (sinceJump < 100) sinceJump++;
		if (sneak && !wasSneak) {
			sneakDouble = sinceSneak <= DOUBLE_TAP_TICKS;
			sinceSneak = sneakDouble ? 100 : 0;
		}
		else if (sinceSneak < 100) sinceSneak++;
		wasJump = jump;
		wasSneak = sneak;
	}

	private static String lastRequest = "";

	/** Reason of the last stop request sent. */
	public static String lastStopRequest() {
		return lastRequest;
	}

	/** Sends a stop request, at most once per episode. */
	private static void requestStop(String reason) {
		if (stopSent) return;
		stopSent = true;
		lastRequest = reason;
		if (Minecraft.getInstance().getConnection() != null)
			ClientPacketDistributor.sendToServer(new WhiteWingFlightInput(-2, false, false));
	}

	private static double approach(double from, double to, double limit) {
		double d = to - from;
		// Moves by at most limit and never past the target; e.g. from 0 toward 0.3 with limit 0.09
		// gives 0.09.
		return from + Math.min(Math.abs(d), limit) * Math.signum(d);
	}

	@SubscribeEvent
	public static void tick(ClientTickEvent.Pre event) {
		var mc = Minecraft.getInstance();
		var player = mc.player;
		if (!on) {
			if (player != null) watchTakeoff(mc, player);
			return;
		}
		if (player == null) return;
		var cap = AbilityCapabilities.of(player).orElse(null);
		float p = cap == null ? 0f : cap.getProficiency(WhiteWingFlight.ID);
		Options opts = mc.options;
		boolean gated = SteeringGate.suspended(mc.gui.screen() != null, TerminalHud.isOpen(),
				mc.isWindowActive());
		// Stop on a double tap (Space or Sneak, by setting) or on landing after the lift. Keys are
		// ignored while input is suspended.
		watchTaps(!gated && opts.keyJump.isDown(), !gated && opts.keyShift.isDown());
		flightAge++;
		// Landing only counts once the lift ticks have passed and the lift is used up, so the
		// takeoff tick itself can't end the flight.
		boolean landed = flightAge > LIFT_TICKS && lift <= 0 && player.verticalCollisionBelow;
		boolean stop = doubleTapMode() ? jumpDouble : sneakDouble;
		if (stop) requestStop(doubleTapMode() ? "double jump" : "double sneak");
		else if (landed) requestStop("landed (client)");
		// Once a stop is requested, steering ends for the episode until the server resyncs and
		// clears stopSent.
		if (stopSent) {
			player.getAbilities().flying = false;
			return;
		}
		// While input is suspended, all movement keys read as zero.
		float fwd = !gated ? (opts.keyUp.isDown() ? 1 : 0) - (opts.keyDown.isDown() ? 1 : 0) : 0f;
		float strafe = !gated ? (opts.keyLeft.isDown() ? 1 : 0) - (opts.keyRight.isDown() ? 1 : 0) : 0f;
		float vert = !gated ? (opts.keyJump.isDown() ? 1 : 0) - (opts.keyShift.isDown() ? 1 : 0) : 0f;
		boolean sprintNow = !gated && opts.keySprint.isDown();
		// Fast is sent only on the tick Sprint goes down, not while it is held.
		boolean fastPressed = sprintNow && !wasSprint;
		wasSprint = sprintNow;

		boolean moving = fast || fwd != 0f || strafe != 0f || vert != 0f;
		// Movement input goes out only when it changes, or on a Sprint press.
		if (moving != sentMoving || fastPressed)
			send(moving, fastPressed);

		if (player.isPassenger()) player.stopRiding();

		player.getAbilities().flying = false;
		player.fallDistance = 0.0;

		Vec3 motion = player.getDeltaMovement();
		var medium = FluidFlight.of(player);
		if (fast && !safetyHover) {
			flyFast(player, p, motion, medium);
			return;
		}
		speed = 0.0;
		Vec3 target = Vec3.ZERO;
		if (!safetyHover) {
			double factor = FluidFlight.speedFactor(medium, false);
			double h = WhiteWingFlight.horizontalSpeed(p) / 20.0 * factor;
			double v = WhiteWingFlight.verticalSpeed(p) / 20.0 * factor;
			double mag = Math.sqrt(fwd * fwd + strafe * strafe);
			// Normalized so diagonal input is not faster; fwd = strafe = 1 gives about 0.707 each.
			double f = mag > 0 ? fwd / mag : 0, s = mag > 0 ? strafe / mag : 0;
			float yaw = player.getYRot() * Mth.DEG_TO_RAD;
			double sin = Mth.sin(yaw), cos = Mth.cos(yaw);
			// Rotates the input by the player's yaw into world X and Z.
			target = new Vec3((s * cos - f * sin) * h, vert * v, (f * cos + s * sin) * h);
		}
		// Lift is not applied during safety hover, but its counter still runs down.
		boolean lifting = lift > 0 && !safetyHover;
		if (lift > 0) lift--;
		if (lifting)
			target = new Vec3(target.x, Math.max(target.y, LIFT_SPEED), target.z);

		// In air, undo vanilla's vertical drag and gravity; in fluids, let FluidFlight restore the
		// motion. Then step each axis toward the target by at most the limit.
		Vec3 physical = medium == FluidFlight.Medium.AIR
				? new Vec3(motion.x, placed(player, motion).y, motion.z)
				: FluidFlight.restore(player, motion);
		// Safety hover reaches its zero target in one tick; otherwise the step is at least 0.09 or
		// a tenth of the speed, e.g. a speed of 1.5 gives 0.15.
		double limit = safetyHover ? 10.0 : Math.max(0.09,
				(medium == FluidFlight.Medium.AIR ? motion : physical).length() / 10.0);
		// Resting on the ground with no lift and no upward or horizontal input leaves the motion
		// to vanilla.
		if (!lifting && player.onGround() && vert <= 0 && fwd == 0 && strafe == 0) return;
		player.setDeltaMovement(
				approach(physical.x, target.x, limit),
				approach(physical.y, target.y, limit),
				approach(physical.z, target.z, limit));
	}

	/**
	 * Requests a takeoff while not flying: after Space is held {@link #HOLD_TICKS} ticks, or on a
	 * Space double tap in double-tap mode. Only sent with Dark Matter active, Flight learned, and the
	 * player airborne, not gliding, flying, riding or spectating.
	 */
	private static void watchTakeoff(Minecraft mc, LocalPlayer player) {
		boolean gated = SteeringGate.suspended(mc.gui.screen() != null, TerminalHud.isOpen(),
				mc.isWindowActive());
		boolean jump = !gated && mc.options.keyJump.isDown();
		watchTaps(jump, !gated && mc.options.keyShift.isDown());
		if (doubleTapMode()) {
			jumpHeld = 0;
			// In double-tap mode only a completed Space double tap requests takeoff; holding does
			// nothing.
			if (!jumpDouble) return;
		}
		else {
			if (!jump) {
				jumpHeld = 0;
				takeoffSent = false;
				return;
			}
			jumpHeld++;
			// takeoffSent stops a held Space from sending again until it is released.
			if (takeoffSent || jumpHeld < HOLD_TICKS) return;
		}
		var cap = AbilityCapabilities.of(player).orElse(null);
		if (cap == null || !cap.isActive()
				|| !DarkMatter.CATEGORY.equals(cap.getAbility())
				|| !cap.hasLearned(WhiteWingFlight.ID))
			return;
		if (player.onGround() || player.isFallFlying() || player.getAbilities().flying
				|| player.isPassenger() || player.isSpectator())
			return;
		takeoffSent = true;
		if (mc.getConnection() != null)
			ClientPacketDistributor.sendToServer(new WhiteWingFlightInput(-1, true, false));
	}

	/** Undoes vanilla's air drag and gravity on the motion. */
	private static Vec3 placed(LocalPlayer player, Vec3 motion) {
		double g = player.isNoGravity() ? 0 : player.getAttributeValue(Attributes.GRAVITY);
		// Inverse of the vanilla airborne step: horizontal times 0.91, vertical (y − gravity)
		// times 0.98.
		return new Vec3(motion.x / 0.91, motion.y / 0.98 + g, motion.z / 0.91);
	}

	private static void flyFast(LocalPlayer player, float p, Vec3 motion, FluidFlight.Medium medium) {
		double cruise = WhiteWingFlight.cruiseSpeed(p) / 20.0
				* FluidFlight.speedFactor(medium, true);
		var look = player.getLookAngle();
		// Diving raises the target speed, climbing lowers it.
		double target = look.y < 0 ? cruise * (1.0 + 0.5 * -look.y) : cruise * (1.0 - 0.5 * look.y);
		motion = medium == FluidFlight.Medium.AIR
				? placed(player, motion) : FluidFlight.restore(player, motion);
		// Zero speed means fast flight just began; it is seeded from the current motion, at least
		// 0.05.
		if (speed <= 0) speed = Math.max(motion.length(), 0.05);
		// Ease toward the target: speeding up is faster than slowing down.
		speed = approach(speed, target, speed < target ? cruise / 20.0 : cruise / 50.0);
		// Turn toward the look direction by at most the turn limit per tick (spherical interpolation).
		Vec3 dir = motion.lengthSqr() > 1.0e-5 ? motion.normalize() : look;
		// The turn limit, given per-second speeds, is converted from degrees per second to radians
		// per tick.
		double maxTurn = WhiteWingFlight.turnLimit(speed * 20.0, cruise * 20.0) / 20.0 * Mth.DEG_TO_RAD;
		double angle = Math.acos(Mth.clamp(dir.dot(look), -1.0, 1.0));
		Vec3 newDir;
		if (angle <= maxTurn || angle < 1.0e-4) {
			newDir = look;
		}
		else {
			double t = maxTurn / angle;
			double sinA = Math.sin(angle);
			// Near 180° the interpolation is undefined, so the direction is kept for this tick.
			newDir = sinA < 1.0e-4 ? dir
					: dir.scale(Math.sin((1.0 - t) * angle) / sinA).add(look.scale(Math.sin(t * angle) / sinA)).normalize();
		}
		var newMotion = newDir.scale(speed);
		player.setDeltaMovement(newMotion);
	}

	@SubscribeEvent
	public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
		// Only the synced flags are cleared; the epoch is kept.
		on = false;
		fast = false;
		safetyHover = false;
		sentMoving = false;
	}
}
