package io.github.belleto.reacademycraft.skill;

import java.util.function.BooleanSupplier;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Cost model for defensive skills.
 */
public final class DefenseCost {
	public static final float CP_PER_HP = 0.25F;
	/**
	 * Both ends are zero, so upkeepShare returns 0 at every proficiency.
	 */
	public static final float UPKEEP_SHARE_AT_ZERO = 0F;
	public static final float UPKEEP_SHARE_AT_FULL = 0F;

	private DefenseCost() {
	}

	private static float clamp(float proficiency) {
		// Limits proficiency to 0..1, so 1.5 counts as 1 and -0.2 counts as 0.
		return Math.max(0F, Math.min(1F, proficiency));
	}

	/** Upkeep share interpolated by proficiency between the two share constants. */
	public static float upkeepShare(float proficiency) {
		return ArcGen.lerp(UPKEEP_SHARE_AT_ZERO, UPKEEP_SHARE_AT_FULL,
				clamp(proficiency));
	}

	/**
	 * Starts a defense-style upkeep. Returns null when the upkeep cannot start or its
	 * overload reservation fails.
	 */
	@Nullable
	public static PlayerAbilityData.Upkeep startUpkeep(PlayerAbilityData data,
	                                                   Identifier skill,
	                                                   java.util.function.BooleanSupplier exempt) {
		PlayerAbilityData.Upkeep upkeep = data.startUpkeep(skill, exempt);
		if (upkeep == null) {
			return null;
		}
		upkeep.g0Share(0F, 0F);

		// Defense kinds reserve overload at cast time; a failed reservation ends the upkeep.
		Kind kind = kindOf(skill);
		// Non-defense skills have no Kind and start without an overload reservation.
		if (kind != null && !data.reserveOverload(upkeep, kind.reserve(data.getProficiency(skill)),
				exempt.getAsBoolean())) {
			data.endUpkeep(upkeep);
			return null;
		}
		return upkeep;
	}

	/**
	 * Maps a defense skill id to its {@link Kind}, or null for other skills.
	 */
	@Nullable
	public static Kind kindOf(Identifier skill) {
		if (DarkMatter.GUARD.equals(skill)) return Kind.GUARD;
		if (LightShield.ID.equals(skill)) return Kind.LIGHT_SHIELD;
		if (VecDeviation.ID.equals(skill)) return Kind.DEVIATION;
		if (VecReflection.ID.equals(skill)) return Kind.REFLECTION;
		return null;
	}

	/**
	 * Blocked amount to be priced, without a known damage source.
	 */
	public static float priced(LivingEntity victim, float blocked) {
		return priced(victim, null, blocked);
	}

	/**
	 * Blocked amount to be priced. For sources that bypass invulnerability the amount is capped
	 * at the victim's remaining health plus absorption.
	 */
	public static float priced(LivingEntity victim,
	                           @org.jetbrains.annotations.Nullable DamageSource source, float blocked) {
		// Also catches NaN, which fails every comparison, so NaN prices as 0.
		if (!(blocked > 0f)) return 0f;
		// Infinite amounts pass through unchanged.
		if (!Float.isFinite(blocked)) return blocked;
		// Example: health 6, absorption 2, blocked 20 with a bypassing source gives 8.
		return source != null && source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
				? Math.min(blocked, Math.max(0f, victim.getHealth()
						+ victim.getAbsorptionAmount()))
				: blocked;
	}

	public enum Kind {
		JET_FRONT(6f, 3f, 2f, 1f, 0f, 0f, 0f, 0f),
		DEVIATION(0f, 0f, .25f, .25f, 3f, 1f, 30f, 14f),
		GUARD(0f, 0f, .25f, .25f, 4f, 1.5f, 40f, 20f),
		LIGHT_SHIELD(0f, 0f, .25f, .25f, 4f, 1.5f, 40f, 20f),
		/** Victim reflection; the strike-back tax is computed separately below. */
		REFLECTION(0f, 0f, .25f, .25f, 6f, 2f, 80f, 40f);

		/**
		 * Each from/to pair is the value at proficiency 0 and at proficiency 1.
		 */
		private final float countFrom, countTo, rateFrom, rateTo, overloadFrom, overloadTo, reserveFrom, reserveTo;

		Kind(float countFrom, float countTo, float rateFrom, float rateTo, float overloadFrom,
		     float overloadTo, float reserveFrom, float reserveTo) {
			this.countFrom = countFrom;
			this.countTo = countTo;
			this.rateFrom = rateFrom;
			this.rateTo = rateTo;
			this.overloadFrom = overloadFrom;
			this.overloadTo = overloadTo;
			this.reserveFrom = reserveFrom;
			this.reserveTo = reserveTo;
		}

		/** Overload reserved at cast time: proficiency 0 → reserveFrom, proficiency 1 → reserveTo. */
		public float reserve(float proficiency) {
			return ArcGen.lerp(reserveFrom, reserveTo, clamp(proficiency));
		}

		public float count(float proficiency) {
			return ArcGen.lerp(countFrom, countTo, clamp(proficiency));
		}

		public float rate(float proficiency) {
			return ArcGen.lerp(rateFrom, rateTo, clamp(proficiency));
		}

		public float overload(float proficiency) {
			return ArcGen.lerp(overloadFrom, overloadTo, clamp(proficiency));
		}

		public float cp(float proficiency, float blocked) {
			// Flat count plus a per-blocked rate, and negative blocked counts as 0. GUARD at
			// proficiency 0 blocking 10 costs 0 + 10 × 0.25 = 2.5.
			return count(proficiency) + Math.max(0f, blocked) * rate(proficiency);
		}
	}

	/** Reflection strike-back CP tax, separate from the shared defense rates. */
	public static float reflectionStrikeBack(float proficiency, float blockedPost) {
		// Example: proficiency 0 and blockedPost 2 gives 2 × 8 = 16, while proficiency 1 gives 2 ×
		// 4 = 8.
		return Math.max(0f, blockedPost) * ArcGen.lerp(8f, 4f, clamp(proficiency));
	}

	/** Reflection redirect CP tax, scaled by difficulty. */
	public static float reflectionRedirect(float proficiency, float difficulty) {
		// Negative difficulty counts as 0, so the tax is never negative.
		return Math.max(0f, difficulty) * ArcGen.lerp(60f, 30f, clamp(proficiency));
	}

	/** Flat cost of a Vector Deviation motion stop. */
	public static float deviationStop(float proficiency) {
		return ArcGen.lerp(12f, 6f, clamp(proficiency));
	}

	/** Light Shield contact push-back CP cost. */
	public static float lightShieldContactCp(float proficiency) {
		return ArcGen.lerp(30f, 15f, clamp(proficiency));
	}

	public static float lightShieldContactOverload(float proficiency) {
		return ArcGen.lerp(2f, 0f, clamp(proficiency));
	}

	/**
	 * Charges the defense cost of one blocked amount.
	 *
	 * @return false when the cost is invalid or could not be paid.
	 */
	public static boolean pay(PlayerAbilityData data, Identifier skill, Kind kind,
	                          float proficiency, float blocked, boolean creative) {
		float cp = kind.cp(proficiency, blocked);
		float overload = kind.overload(proficiency);
		// Non-finite input (e.g. Float.MAX_VALUE × positive rate) must also fail closed.
		if (!Float.isFinite(cp) || !Float.isFinite(overload) || cp < 0f || overload < 0f) {
			// Unverifiable cost is a failed purchase, never accidental exemption.
			return false;
		}
		// Jet front is charged as a running cost.
		if (kind == Kind.JET_FRONT) {
			// Only JET_FRONT goes through consumeRunning; every other kind is charged through
			// payAction.
			return data.consumeRunning(skill, cp, overload, creative);
		}
		return data.payAction(skill, cp, overload, creative, false, true, false, 0);
	}

	/**
	 * Charges an add-on defense cost as a running cost; fails while overload is locked.
	 */
	public static boolean payAddOn(PlayerAbilityData data, Identifier skill,
	                               float cp, float overload, boolean creative) {
		// Same validity check as pay. A NaN or infinite cost is refused, never treated as free.
		if (!Float.isFinite(cp) || !Float.isFinite(overload) || cp < 0f || overload < 0f) {
			return false;
		}
		// While overload is locked the charge is refused before anything is consumed.
		if (data.isOverloadLocked()) {
			return false;
		}
		return data.consumeRunning(skill, cp, overload, creative);
	}

}
