package io.github.belleto.reacademycraft.client;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Pure logic for the CP readout: parsing of the display settings, idle sizing, the blink pulse and
 * the number text.
 */
public final class CpHudStyle {
	/** Fade rate between idle and full, per second. */
	public static final float IDLE_FADE_PER_SECOND = 5.0f;
	/** The "small" idle size, % of the full size. */
	public static final int SMALL_PERCENT = 70;
	/** Clamp for the custom idle size, % of the full size; step 10 (50/60/70/…/150). */
	public static final int CUSTOM_MIN = 50;
	public static final int CUSTOM_MAX = 150;
	public static final int CUSTOM_STEP = 10;
	public static final int CUSTOM_DEFAULT = 70;
	/** Period in ms of the blink pulse, which swings between full alpha and {@link #BLINK_MIN}. */
	public static final long BLINK_PERIOD = 1000L;
	public static final float BLINK_MIN = 0.45f;

	/** What the CP readout shows. Parseable id + translation key. */
	public enum Display {
		GAUGE("gauge", true, false),
		BOTH("both", true, true),
		NUMBER("number", false, true);

		private final String id;
		private final boolean gauge;
		private final boolean number;

		Display(String id, boolean gauge, boolean number) { this.id = id; this.gauge = gauge; this.number = number; }

		public String id() { return id; }
		public boolean gauge() { return gauge; }
		public boolean number() { return number; }
		public String translation() { return "academy.ability_settings.cp_display." + id; }

		public static Display parse(@Nullable String s) {
			for (Display d : values()) if (d.id.equals(s)) return d;
			// Null or unknown ids fall back to GAUGE.
			return GAUGE;
		}
	}

	/** Size of the readout while idle. */
	public enum IdleSize {
		SAME("same"),
		SMALL("small"),
		CUSTOM("custom");

		private final String id;

		IdleSize(String id) { this.id = id; }

		public String id() { return id; }
		public String translation() { return "academy.ability_settings.cp_idle." + id; }

		public static IdleSize parse(@Nullable String s) {
			for (IdleSize d : values()) if (d.id.equals(s)) return d;
			// Null or unknown ids fall back to SMALL.
			return SMALL;
		}
	}

	/** When the readout shows while idle. */
	public enum IdleShow {
		/** Only while CP is below max. */
		NOT_FULL("not_full"),
		/** Always. */
		ALWAYS("always"),
		/** Never. */
		HIDDEN("hidden");

		private final String id;

		IdleShow(String id) { this.id = id; }

		public String id() { return id; }
		public String translation() { return "academy.ability_settings.cp_idle_show." + id; }

		public static IdleShow parse(@Nullable String s) {
			for (IdleShow d : values()) if (d.id.equals(s)) return d;
			// Null or unknown ids fall back to NOT_FULL.
			return NOT_FULL;
		}

		/** Does the idle bar show at all, given the pool? */
		public boolean visible(float current, float max) {
			return switch (this) {
				// Exactly full CP hides the readout.
				case NOT_FULL -> current < max;
				case ALWAYS -> true;
				case HIDDEN -> false;
			};
		}
	}

	private CpHudStyle() {}

	/** Clamp {@code percent} into [CUSTOM_MIN, CUSTOM_MAX] snapped to a CUSTOM_STEP multiple. */
	public static int normalizeCustom(int percent) {
		int clamped = Math.max(CUSTOM_MIN, Math.min(CUSTOM_MAX, percent));
		// Rounds to the nearest step; e.g. 74 gives 70, 75 gives 80, 200 gives 150, 0 gives 50.
		return CUSTOM_MIN + Math.round((clamped - CUSTOM_MIN) / (float) CUSTOM_STEP) * CUSTOM_STEP;
	}

	/** Scale of the idle readout relative to the full size. */
	public static float idleScale(IdleSize size, int customPercent) {
		return switch (size) {
			case SAME -> 1.0f;
			case SMALL -> SMALL_PERCENT / 100.0f;
			case CUSTOM -> normalizeCustom(customPercent) / 100.0f;
		};
	}

	/** The size at presence {@code p}, from {@code idleScale} (idle) to 1 (fully present). */
	public static float sizeAt(float idleScale, float p) {
		float clamped = Math.max(0.0f, Math.min(1.0f, p));
		// Presence is clamped to [0, 1]; e.g. idle 0.7 at presence 0.5 gives 0.85.
		return idleScale + (1.0f - idleScale) * clamped;
	}

	/** The blink pulse at {@code millis}: a smooth cosine between {@link #BLINK_MIN} and 1. */
	public static float blinkPulse(long millis) {
		// floorMod keeps the phase in one period even for negative millis; 0 ms gives 1, 500 ms
		// gives BLINK_MIN.
		double phase = 2.0 * Math.PI * Math.floorMod(millis, BLINK_PERIOD) / (double) BLINK_PERIOD;
		return (float) (BLINK_MIN + (1.0f - BLINK_MIN) * (0.5 + 0.5 * Math.cos(phase)));
	}

	/** "current/max" for the text half, rounded to whole numbers. */
	public static String number(float current, float max) {
		// Locale.ROOT keeps ASCII digits and no grouping; 12.5 shows as 13.
		return String.format(Locale.ROOT, "%.0f/%.0f", current, max);
	}

	/** Step {@code current} by {@code dir} within {@code values} (wrapping); not found → first. */
	public static <E> E cycle(E[] values, E current, int dir) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(current)) {
				// Only the sign of dir counts; a step of +1 past the last value wraps to the
				// first.
				return values[Math.floorMod(i + Integer.signum(dir), values.length)];
			}
		}
		return values[0];
	}

	/** Step {@code current} by {@code delta}, clamped to [min, max]. */
	public static int stepSafety(int current, int delta, int min, int max) {
		// Clamps the stepped value into [min, max], e.g. 9 + 5 with max 10 gives 10.
		return Math.max(min, Math.min(max, current + delta));
	}
}
