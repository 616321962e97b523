/*
 * Runs one toggled area skill per player on the server. toggle checks, charges and opens a Session
 * with an upkeep contract and stores it in ACTIVE by player UUID; stop, clone, logout, dimension
 * change and server shutdown remove it again. Each server tick step re-checks and advances every
 * session, rescans the living entities in its area every SCAN_TICKS ticks or when dirty, updates
 * reserved overload, then drives HeavenEffects, HeavenDisplay and HeavenPhenomena. classify and
 * mayHarm decide how each entity in the area is treated. Tick timings go into a ring buffer that a
 * gamemaster command reads as a 95th percentile, and the same command can override the area shape.
 */
package io.github.belleto.reacademycraft.skill;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.SkillModeState;
import io.github.belleto.reacademycraft.skill.HeavenSettings.Effect;
import io.github.belleto.reacademycraft.skill.HeavenSettings.PlayerMode;
import io.github.belleto.reacademycraft.skill.HeavenSettings.Target;
import io.github.belleto.reacademycraft.world.entity.DarkMatterBeetle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "academy")
public final class HeavenManifest {
	/**
	 * Key for proficiency, payment, upkeep and learned checks on this skill.
	 */
	public static final Identifier ID = DarkMatter.HEAVEN;

	/**
	 * Charged once by toggle through consumeQuiet, together with START_OVERLOAD.
	 */
	public static final float START_CP = 200f;
	public static final float START_OVERLOAD = 20f;
	/**
	 * Proficiency added once per 20-tick window in which the session was marked useful.
	 */
	public static final float GAIN = 0.001f;
	public static final float RECOVER_CP_PER_HP = 2f;

	/**
	 * Half height of the acting band around the caster's Y, used by both contains and box.
	 */
	public static final double VERTICAL = 16;
	/**
	 * Scans run when the overworld game time is a multiple of this, unless forced or dirty.
	 */
	public static final int SCAN_TICKS = 5;

	/**
	 * Mutable hook, tested before anything else in mayHarm, so an immune entity is never harmed
	 * even if it is the caster.
	 */
	public static Predicate<LivingEntity> harmImmune = DarkBody::immuneToDebuffs;

	/**
	 * The acting region: centred on the player, vertically bounded by ±16, planar extent by shape
	 */
	public record Area(double centerX, double centerZ, int shape, double centerY) {
		/**
		 * Half width per shape: 1 gives 8 (a 16-wide square), 25 gives 40 (80 wide), and every
		 * other value, including 9 and 5, gives 24 (48 wide).
		 */
		public static double half(int shape) {
			return shape == 1 ? 8 : shape == 25 ? 40 : 24;
		}

		public double half() {
			return half(shape);
		}

		/**
		 * Rejects anything more than VERTICAL away in Y, then uses a diamond for shape 5 and a
		 * square otherwise. Example for shape 5: dx 20, dz 10 sums to 30, which exceeds 24, so the
		 * point is outside even though the square test would accept it.
		 */
		public boolean contains(double x, double y, double z) {
			if (Math.abs(y - centerY) > VERTICAL) {
				return false;
			}
			double dx = Math.abs(x - centerX), dz = Math.abs(z - centerZ), h = half();
			return shape == 5 ? dx + dz <= h : dx <= h && dz <= h;
		}

		public boolean contains(LivingEntity entity) {
			return contains(entity.getX(), entity.getY(), entity.getZ());
		}

		/**
		 * Loose query box for the entity search, reaching 4 blocks further down and 1 further up
		 * than the band; contains still does the exact filtering in scan.
		 */
		AABB box() {
			double h = half();
			return new AABB(centerX - h, centerY - VERTICAL - 4, centerZ - h,
					centerX + h, centerY + VERTICAL + 1, centerZ + h);
		}
	}

	/**
	 * Live state of one player's activation; step rewrites proficiency, area and inside while it
	 * runs.
	 */
	public static final class Session {
		/**
		 * Random per activation, so session(UUID) can tell a restarted session from the old one of
		 * the same player.
		 */
		final UUID id = UUID.randomUUID();
		final ServerPlayer player;
		final Level level;
		final PlayerAbilityData data;
		/** The hotbar slot the skill is keyed to (-1 for the passive button) */
		int slot;
		/**
		 * Counts ticks survived; ageOn reports it.
		 */
		int age;
		/**
		 * Counts ticks up to 20; at 20 step grants GAIN if useful is set, then clears useful.
		 */
		int usefulClock;
		/**
		 * Seeded at toggle from HeavenPhenomena.interval for the starting proficiency.
		 */
		int drawIn;
		float proficiency;
		boolean useful;

		@Nullable
		HeavenPhenomena.Pending pending;
		/** The upkeep contract */
		PlayerAbilityData.Upkeep upkeep;
		Area area;
		@Nullable
		Area sentArea;
		/** Living entities inside the area as of the last scan */
		List<LivingEntity> inside = List.of();

		/**
		 * The level is fixed here; continues ends the session as soon as the player is in a
		 * different level.
		 */
		Session(ServerPlayer player, PlayerAbilityData data) {
			this.player = player;
			this.data = data;
			this.level = player.level();
			this.proficiency = data.getProficiency(ID);
			this.area = areaOf(player, proficiency);
		}

		public UUID id() {
			return id;
		}

		public ServerPlayer player() {
			return player;
		}

		public Area area() {
			return area;
		}

		/** The live upkeep contract */
		public PlayerAbilityData.Upkeep upkeep() {
			return upkeep;
		}

		public float proficiency() {
			return proficiency;
		}

		public HeavenSettings settings() {
			return data.getHeavenSettings();
		}

		/** {@code false} once this session is no longer the player's active one */
		public boolean alive() {
			// Identity check, so a session that was removed, or replaced by a newer one for the
			// same player, reports false.
			return ACTIVE.get(player.getUUID()) == this;
		}

		/**
		 * The skill's own pay gate: non-positive costs and creative mode are free.
		 */
		boolean tryPay(float cost) {
			// Creative players and non-positive costs succeed without touching CP.
			if (cost <= 0 || player.getAbilities().instabuild) {
				return true;
			}
			if (!canPay(cost)) {
				return false;
			}
			data.payWithoutWait(ID, cost);
			return true;
		}

		/**
		 * Both the CP needed, as computed by skillCp for this skill, and the safety check must
		 * pass; canPay charges nothing.
		 */
		boolean canPay(float cost) {
			return cost <= 0 || player.getAbilities().instabuild
					|| (data.getCp() >= PlayerAbilityData.skillCp(ID, cost)
					&& data.safetyWouldPermit(ID, cost));
		}

	}

	/**
	 * At most one session per player UUID; insertion order sets the order sessions are ticked and
	 * scanned.
	 */
	private static final Map<UUID, Session> ACTIVE = new LinkedHashMap<>();
	/**
	 * Forces a scan on the next step; cleared by every step, including the early return.
	 */
	private static boolean dirty;
	/**
	 * Read from a system property at class load; 0 means the proficiency tier decides the shape.
	 */
	private static int areaOverride = Integer.getInteger("academy.heaven.area", 0);

	private HeavenManifest() {
	}

	@Nullable
	private static PlayerAbilityData data(ServerPlayer p) {
		return AbilityCapabilities.of(p).orElse(null);
	}

	/** Proficiency tiers for the acting area */
	public static int shape(float proficiency) {
		// Below 0.5 gives shape 1, below 1 gives 9, and 1 or more gives 25.
		return proficiency < 0.5f ? 1 : proficiency < 1f ? 9 : 25;
	}

	/** Per-second base upkeep, rising with proficiency */
	public static float baseCp(float proficiency) {
		return ArcGen.lerp(40f, 80f, proficiency);
	}

	public static float effectCp(float proficiency) {
		return ArcGen.lerp(12f, 6f, proficiency);
	}

	/** Per-second upkeep of the damage-over-time effect */
	public static float dotCp(float proficiency) {
		return ArcGen.lerp(24f, 12f, proficiency);
	}

	public static float cellReserve(float proficiency) {
		return ArcGen.lerp(20f, 10f, proficiency);
	}

	/**
	 * Starts from baseCp and adds a cost for each selected effect except REGEN: dotCp for DOT,
	 * effectCp for any other. With DOT and one other effect selected the total is baseCp + dotCp +
	 * effectCp.
	 */
	public static float upkeepPerSecond(HeavenSettings settings, float proficiency) {
		float total = baseCp(proficiency);
		for (Effect effect : Effect.values()) {
			if (effect != Effect.REGEN && settings.effectSelected(effect)) {
				total += effect == Effect.DOT ? dotCp(proficiency) : effectCp(proficiency);
			}
		}
		return total;
	}

	/**
	 * Centred on the player's current position, so calling it again re-centres the area; a
	 * positive override replaces the tier.
	 */
	public static Area areaOf(Player player, float proficiency) {
		return new Area(player.getX(), player.getZ(),
				areaOverride > 0 ? areaOverride : shape(proficiency), player.getY());
	}

	// region Queries --------------------------------------------------------------------------------------------------

	public static boolean active(ServerPlayer player) {
		return ACTIVE.containsKey(player.getUUID());
	}

	@Nullable
	public static Session session(ServerPlayer player) {
		return ACTIVE.get(player.getUUID());
	}

	/**
	 * Linear search by session id, not by player UUID; null if no live session has it.
	 */
	@Nullable
	public static Session session(UUID id) {
		for (Session session : ACTIVE.values()) {
			if (session.id.equals(id)) {
				return session;
			}
		}
		return null;
	}

	/** The last scan's target count */
	public static int insideCount(Session session) {
		return session.inside.size();
	}

	public static int ageOn(ServerPlayer player, int slot) {
		Session s = ACTIVE.get(player.getUUID());
		// -1 when the player has no session, whatever slot is asked for.
		return s == null ? -1 : s.age;
	}

	public static boolean passive(ServerPlayer player) {
		Session s = ACTIVE.get(player.getUUID());
		return s != null && s.slot == -1;
	}

	/** Rebinds the live session to the passive button */
	public static void adoptPassive(ServerPlayer player) {
		Session session = ACTIVE.get(player.getUUID());
		if (session != null) {
			session.slot = -1;
		}
	}

	static Iterable<Session> sessions() {
		return ACTIVE.values();
	}

	public static void markDirty() {
		dirty = true;
	}

	// endregion
	// region Lifecycle ------------------------------------------------------------------------------------------------

	/**
	 * Starts or stops the skill. Returns {@code ""} when handled, otherwise the cast lock key the
	 * client should display.
	 */
	public static String toggle(ServerPlayer player, PlayerAbilityData data, int slot) {
		// A second toggle for a player with a session stops it and reports success.
		if (ACTIVE.containsKey(player.getUUID())) {
			stop(player);
			return "";
		}
		// A wrong slot, dead player, read-only data, other ability category or unlearned skill all
		// give the same unlearned key.
		if (!PassiveSkills.slotMatches(data, ID, slot) || !player.isAlive() || data.isReadOnly()
				|| !DarkMatter.CATEGORY.equals(data.getAbility()) || !data.hasLearned(ID)) {
			return "academy.cast.unlearned";
		}
		if (!data.isActive()) {
			return "academy.cast.inactive";
		}
		if (data.lockBlocks(ID)) {
			return "academy.cast.overload";
		}
		if (data.isInterfering()) {
			return "academy.cast.interfered";
		}
		// Pays START_CP and START_OVERLOAD; the creative flag is passed through to consumeQuiet.
		if (!data.consumeQuiet(ID, START_CP, START_OVERLOAD, player.getAbilities().instabuild)) {
			return "academy.cast.cp";
		}
		// Paying the start cost may itself leave the ability unusable
		if (!data.canUseAbility(ID)) {
			AbilitySyncEvents.sync(player, true);
			return "academy.cast.overload";
		}
		Session session = new Session(player, data);
		session.slot = slot;
		// The supplier is passed rather than a value, so the contract can read the creative flag
		// as it changes; a null contract aborts the start.
		session.upkeep = data.startUpkeep(ID, () -> player.getAbilities().instabuild);
		if (session.upkeep == null) {
			return "academy.cast.unlearned";
		}
		// Per-tick share is the per-second upkeep divided by 20, recomputed from current settings
		// and proficiency at each call, so changed effect selections apply at once.
		session.upkeep.recoveryShare().custom(granted ->
				upkeepPerSecond(data.getHeavenSettings(), data.getProficiency(ID)) / 20.0);
		// Registered before the first scan so the session is alive and visible to the effect code
		// straight away.
		ACTIVE.put(player.getUUID(), session);
		session.drawIn = HeavenPhenomena.interval(session.proficiency);
		// Fills inside at once so counts are right before the first tick.
		scan(session);
		// Makes the next step rescan all sessions and resolve effects, even off the SCAN_TICKS
		// cadence.
		dirty = true;
		SkillModeState.send(player, ID, true);
		HeavenVisuals.region(session, true);
		AbilitySyncEvents.sync(player, true);
		return "";
	}

	/** Tears the skill down immediately */
	public static void stop(ServerPlayer player) {
		// Removing first makes alive() false before any teardown below runs.
		Session session = ACTIVE.remove(player.getUUID());
		if (session == null) {
			return;
		}
		session.data.endUpkeep(session.upkeep);
		dirty = true;
		SkillModeState.send(player, ID, false);
		HeavenVisuals.regionOff(session);
		// Skips the ability sync when the player has no connection or the data is read-only.
		if (player.connection != null && !session.data.isReadOnly()) {
			AbilitySyncEvents.sync(player, true);
		}
	}

	/** Whether the session may keep running this tick */
	private static boolean continues(Session session) {
		ServerPlayer player = session.player;
		PlayerAbilityData data = session.data;
		// Any failing condition makes step stop the session on this tick.
		return player.isAlive() && !data.isReadOnly() && data.canUseAbility(ID)
				&& DarkMatter.CATEGORY.equals(data.getAbility()) && data.hasLearned(ID)
				&& session.level == player.level() && data.upkeepHeld(session.upkeep)
				// A passive-button session also needs the skill to remain the passive skill
				&& (session.slot != -1 || data.isPassiveSkill(ID));
	}

	// endregion
	// region Classification -------------------------------------------------------------------------------------------

	/**
	 * Sorts an entity into a target class for the owner's settings.
	 * {@code null} means the entity is not a target at all.
	 */
	@Nullable
	public static Target classify(ServerPlayer owner, HeavenSettings settings, LivingEntity entity) {
		// Order matters: self, then beetles, then players, then only mobs; owned mobs take their
		// owner's class before the hostility checks.
		if (entity == owner) {
			return Target.SELF;
		}
		if (entity instanceof DarkMatterBeetle beetle) {
			if (beetle.isOwnedBy(owner)) {
				return Target.BEETLE;
			}
			// A foreign beetle takes its owner's class; with no class it counts as hostile, and an
			// owner in EXCLUDE mode gives null, so it is not a target.
			Inherited inherited = ownerClass(owner, settings, beetle.ownerId());
			return inherited != null ? inherited.target() : Target.HOSTILE;
		}
		if (entity instanceof Player player) {
			return player.isSpectator() ? null : playerClass(owner, settings, player.getUUID(), player);
		}
		if (!(entity instanceof Mob)) {
			return null;
		}
		// Tamer UUID, or null when the mob is not ownable or has no owner reference.
		UUID tamer = entity instanceof OwnableEntity pet
				? pet.getOwnerReference() == null ? null : pet.getOwnerReference().getUUID() : null;
		Inherited inherited = ownerClass(owner, settings, tamer);
		if (inherited != null) {
			return inherited.target();
		}
		if (entity instanceof Enemy) {
			return Target.HOSTILE;
		}
		if (entity instanceof NeutralMob neutral && neutral.isAngryAt(owner, (ServerLevel) entity.level())) {
			return Target.HOSTILE;
		}
		// The cast holds because non-mobs returned null above; a mob aiming at the caster's side
		// counts as hostile, any other leftover mob as neutral.
		return targetsOwnerSide(owner, settings, ((Mob) entity).getTarget())
				? Target.HOSTILE : Target.NEUTRAL;
	}

	/** Whether a mob's current target is on the caster's protected side */
	static boolean targetsOwnerSide(ServerPlayer owner, HeavenSettings settings,
									@Nullable LivingEntity target) {
		// Dead or missing targets never make a mob hostile.
		if (target == null || !target.isAlive()) {
			return false;
		}
		if (target == owner) {
			return true;
		}
		if (target instanceof DarkMatterBeetle beetle) {
			return beetle.isOwnedBy(owner);
		}
		if (target instanceof Player player) {
			return !player.isSpectator()
					&& playerClass(owner, settings, player.getUUID(), player) == Target.ALLY;
		}
		// A pet counts as the caster's side only when its owner's class is ALLY, which includes
		// pets the caster owns.
		if (target instanceof OwnableEntity pet) {
			Inherited inherited = ownerClass(owner, settings,
					pet.getOwnerReference() == null ? null : pet.getOwnerReference().getUUID());
			return inherited != null && inherited.target() == Target.ALLY;
		}
		return false;
	}

	/**
	 * A class taken over from an owner; wraps a possibly {@code null} target so that
	 * "no owner class" stays distinguishable from "excluded".
	 */
	private record Inherited(@Nullable Target target) {
	}

	/** {@code null}: no owner, or an offline owner left on automatic mode */
	@Nullable
	private static Inherited ownerClass(ServerPlayer owner, HeavenSettings settings, @Nullable UUID id) {
		// The caster's own UUID gives ALLY; an offline owner in ALLY or EXCLUDE mode still gets a
		// class, while an offline owner in AUTO mode gives null.
		if (id == null) {
			return null;
		}
		if (id.equals(owner.getUUID())) {
			return new Inherited(Target.ALLY);
		}
		MinecraftServer server = owner.level().getServer();
		ServerPlayer player = server == null ? null : server.getPlayerList().getPlayer(id);
		PlayerMode mode = settings.playerMode(id);
		if (player == null && mode == PlayerMode.AUTO) {
			return null;
		}
		return new Inherited(playerClass(owner, settings, id, player));
	}

	/**
	 * Per-player mode: EXCLUDE drops the player, ALLY forces an ally, AUTO follows team alliance.
	 */
	@Nullable
	private static Target playerClass(ServerPlayer owner, HeavenSettings settings, UUID id,
									  @Nullable Player player) {
		// AUTO needs the player online and on the caster's team to count as an ally; otherwise the
		// result is OTHER.
		return switch (settings.playerMode(id)) {
			case EXCLUDE -> null;
			case ALLY -> Target.ALLY;
			case AUTO -> player != null && owner.isAlliedTo(player) ? Target.ALLY : Target.OTHER;
		};
	}

	/**
	 * The harm gate layered on {@link SkillCombat}: creatures owned by another player follow that
	 * player's attackability, the caster's own creatures are spared.
	 */
	public static boolean mayHarm(Session session, LivingEntity entity) {
		// Check order: immunity hook, then the caster (always harmable), then SkillCombat, then
		// ownership.
		if (harmImmune.test(entity)) {
			return false;
		}
		if (entity == session.player) {
			return true;
		}
		if (!SkillCombat.mayAttack(session.player, entity, ID)) {
			return false;
		}
		UUID tamer = entity instanceof DarkMatterBeetle beetle
				? beetle.ownerId()
				: entity instanceof OwnableEntity pet
				? pet.getOwnerReference() == null ? null : pet.getOwnerReference().getUUID() : null;
		// Unowned entities may be harmed; the caster's own pets and beetles may not.
		if (tamer == null || tamer.equals(session.player.getUUID())) {
			return tamer == null;
		}
		MinecraftServer server = session.player.level().getServer();
		ServerPlayer other = server == null ? null : server.getPlayerList().getPlayer(tamer);
		// A creature whose owner is offline may be harmed; with the owner online, the owner's own
		// attackability decides.
		return other == null || SkillCombat.mayAttack(session.player, other, ID);
	}

	// endregion
	// region Tick -----------------------------------------------------------------------------------------------------

	private static void scan(Session session) {
		// Only living entities inside the exact area test are kept, out of the loose box query.
		ArrayList<LivingEntity> found = new ArrayList<>(session.level.getEntitiesOfClass(LivingEntity.class,
				session.area.box(), e -> e.isAlive() && session.area.contains(e)));
		// The caster is always listed while alive, even if the area test missed them.
		if (!found.contains(session.player) && session.player.isAlive()) {
			found.add(session.player);
		}
		session.inside = found;
	}

	/**
	 * One tick of the whole system; forceScan makes the scan run whatever the game time.
	 */
	private static void step(long time, boolean forceScan) {
		// Returns early while no session is live and no effect, phenomenon or display work is
		// pending, so idle ticks record no timing sample.
		boolean anything = !ACTIVE.isEmpty() || HeavenEffects.busy() || HeavenPhenomena.busy() || HeavenDisplay.busy();
		if (!anything) {
			dirty = false;
			return;
		}
		long started = System.nanoTime();
		// Iterates a copy because stop removes entries from ACTIVE during the loop.
		for (Session session : List.copyOf(ACTIVE.values())) {
			if (!continues(session)) {
				stop(session.player);
				continue;
			}
			session.age++;
			session.proficiency = session.data.getProficiency(ID);
			// The area follows the player every tick, but inside only refreshes on scan ticks.
			session.area = areaOf(session.player, session.proficiency);
			HeavenVisuals.region(session, false);
			// Proficiency is granted at most once per second, and only if the session was useful
			if (++session.usefulClock >= 20) {
				session.usefulClock = 0;
				if (session.useful) {
					session.data.addProficiency(ID, GAIN);
				}
				session.useful = false;
			}
		}
		// dirty is read and then cleared in one step, so one markDirty causes exactly one extra
		// scan.
		boolean scanNow = forceScan || dirty || time % SCAN_TICKS == 0;
		dirty = false;
		if (scanNow) {
			for (Session session : ACTIVE.values()) {
				scan(session);
			}
			// Reserves overload in proportion to HeavenEffects.cells for the session: cells times
			// cellReserve.
			for (Session session : ACTIVE.values()) {
				session.data.setReservedOverload(session.upkeep,
						HeavenEffects.cells(session) * cellReserve(session.proficiency),
						session.player.getAbilities().instabuild);
			}
			HeavenEffects.resolve();
			HeavenDisplay.update();
		}
		HeavenEffects.tick(time);
		// A fresh copy, and alive() skips any session removed after the copy was taken.
		for (Session session : List.copyOf(ACTIVE.values())) {
			if (session.alive()) {
				HeavenPhenomena.tick(session);
			}
		}
		HeavenPhenomena.tickStatuses();
		record(System.nanoTime() - started);
	}

	/** Test hook: exactly one deterministic tick at the supplied game time */
	public static void tickForTest(long time) {
		// Uses the given time for the cadence and always scans.
		step(time, true);
	}

	@SubscribeEvent
	public static void serverTick(ServerTickEvent.Post e) {
		// The overworld's game time sets the scan cadence for sessions in every level.
		step(e.getServer().overworld().getGameTime(), false);
	}

	// endregion
	// region Termination ----------------------------------------------------------------------------------------------

	/** Ends a dying player's session; not subscribed to the event bus here. */
	public static void death(LivingDeathEvent e) {
		if (e.getEntity() instanceof ServerPlayer player) {
			stop(player);
		}
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
		if (e.getEntity() instanceof ServerPlayer p) {
			stop(p);
		}
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
		if (e.getEntity() instanceof ServerPlayer p) {
			stop(p);
		}
	}

	/** Player copies never inherit a live session */
	@SubscribeEvent
	public static void clone(PlayerEvent.Clone e) {
		if (!(e.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		// Ends the upkeep and region on the cloned player's old session without an ability sync,
		// and always tells the client the mode is off, even with no session.
		Session session = ACTIVE.remove(player.getUUID());
		if (session != null) {
			session.data.endUpkeep(session.upkeep);
			dirty = true;
			HeavenVisuals.regionOff(session);
		}
		SkillModeState.send(player, ID, false);
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent e) {
		// Drops all sessions with no teardown calls, since the server is already gone.
		ACTIVE.clear();
		dirty = false;
		HeavenEffects.clear();
		HeavenPhenomena.clear();
	}

	// endregion
	// region Measurement ----------------------------------------------------------------------------------------------

	private static final long[] SAMPLES = new long[1200];
	/**
	 * Next write index into SAMPLES, wrapping at 1200.
	 */
	private static int sampleAt;
	private static int sampleCount;

	/**
	 * Ring buffer of the latest 1200 tick durations; sampleCount stays at 1200 once full.
	 */
	private static void record(long nanos) {
		SAMPLES[sampleAt] = nanos;
		sampleAt = (sampleAt + 1) % SAMPLES.length;
		sampleCount = Math.min(SAMPLES.length, sampleCount + 1);
	}

	/**
	 * Sorts a copy of the first sampleCount slots and takes index ceil(n*0.95)-1: with 1200
	 * samples that is index 1139, with 10 samples index 9, the maximum.
	 */
	public static double measuredMillisP95() {
		if (sampleCount == 0) {
			return 0;
		}
		long[] copy = Arrays.copyOf(SAMPLES, sampleCount);
		Arrays.sort(copy);
		return copy[Math.min(copy.length - 1, (int) Math.ceil(copy.length * 0.95) - 1)] / 1_000_000.0;
	}

	/**
	 * Accepts only 0, 1, 5, 9 or 25, with 0 clearing the override; live areas are re-centred and a
	 * rescan forced.
	 */
	public static boolean setAreaOverride(int chunks) {
		if (chunks != 0 && chunks != 1 && chunks != 5 && chunks != 9 && chunks != 25) {
			return false;
		}
		areaOverride = chunks;
		for (Session session : ACTIVE.values()) {
			session.area = areaOf(session.player, session.proficiency);
		}
		dirty = true;
		return true;
	}

	public static int areaOverride() {
		return areaOverride;
	}

	@SubscribeEvent
	public static void commands(RegisterCommandsEvent event) {
		// Without an argument it prints the stats; with one it applies the override, restarts the
		// sample count and prints, returning 0 for a value inside 0..25 that setAreaOverride
		// rejects.
		event.getDispatcher().register(Commands.literal("heaven_measure")
				.requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
				.executes(context -> {
					context.getSource().sendSuccess(HeavenManifest::measureText, false);
					return 1;
				})
				.then(Commands.argument("chunks", IntegerArgumentType.integer(0, 25))
						.executes(context -> {
							boolean ok = setAreaOverride(IntegerArgumentType.getInteger(context, "chunks"));
							sampleCount = 0;
							context.getSource().sendSuccess(HeavenManifest::measureText, false);
							return ok ? 1 : 0;
						})));
	}

	private static net.minecraft.network.chat.Component measureText() {
		// Totals the last-scan target count over all sessions, with each caster counted in their
		// own session.
		int targets = 0;
		for (Session session : ACTIVE.values()) {
			targets += session.inside.size();
		}
		return net.minecraft.network.chat.Component.literal(
				"heaven: sessions=" + ACTIVE.size() + " targets=" + targets
						+ " areaOverride=" + areaOverride + " p95="
						+ String.format(Locale.ROOT, "%.3f", measuredMillisP95()) + "ms/tick samples=" + sampleCount);
	}

	// endregion
}
