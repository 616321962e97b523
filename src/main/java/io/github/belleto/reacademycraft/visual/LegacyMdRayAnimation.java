/*
 * Each instance holds an elapsed tick count and the latest Snapshot. Every tick rebuilds the
 * snapshot from the Profile's grow, hold and fade phases until the life is over. The length is
 * clamped to between 0 and maxLength when the animation is built.
 */
package io.github.belleto.reacademycraft.visual;

import net.minecraft.util.RandomSource;

/**
 * The life of one ray: it shoots out to its length, holds with a flickering width and fades. Advanced one
 * game tick at a time; {@link #snapshot()} is the state after the last tick.
 */
public final class LegacyMdRayAnimation {
    /** Timing and size of each ray kind. */
    public enum Profile {
        MELTDOWNER(5, 25, 15, 0.6f, 1.0f),
        RAILGUN(2, 30, 18, 0.35f, 0.9f),
        SMALL(3, 6, 8, 0.15f, 0.5f),
        BARRAGE_PRE(4, 12, 4, 0.08f, 0.3f),
        BARRAGE(2, 8, 10, 0.25f, 0.6f);

        final int growTicks, holdTicks, fadeTicks;
        final float width, glow;

        Profile(int growTicks, int holdTicks, int fadeTicks, float width, float glow) {
            this.growTicks = growTicks;
            this.holdTicks = holdTicks;
            this.fadeTicks = fadeTicks;
            this.width = width;
            this.glow = glow;
        }

        /**
         * Example: MELTDOWNER lives 5 + 25 + 15 = 45 ticks.
         */
        public int lifeTicks() {
            return growTicks + holdTicks + fadeTicks;
        }
    }

    /** One frame of the ray: drawn length and width in blocks, alpha and glow strength 0..1. */
    public record Snapshot(double length, float width, float alpha, float glow, boolean finished) {}

    private final Profile profile;
    private final double length;
    private int elapsed;
    private Snapshot snapshot;

    public LegacyMdRayAnimation(Profile profile, double length, double maxLength) {
        this.profile = profile;
        this.length = Math.max(0.0, Math.min(length, maxLength));
        // Before the first tick the ray has zero length and is fully opaque.
        this.snapshot = new Snapshot(0.0, profile.width, 1f, profile.glow, false);
    }

    public void tick(RandomSource random) {
        // Once finished, further ticks change nothing, so elapsed stops at lifeTicks.
        if (snapshot.finished()) return;
        elapsed++;
        Profile p = profile;
        // Eased out, so the tip slows as it reaches the target.
        float grow = Math.min(1f, elapsed / (float) p.growTicks);
        // Example: with growTicks 5, tick 1 gives 0.2, which eases to 1 - 0.8² = 0.36.
        grow = 1f - (1f - grow) * (1f - grow);
        int fading = elapsed - p.growTicks - p.holdTicks;
        // Example: MELTDOWNER at tick 40 has been fading for 10 ticks, so alpha is 1 - 10/15 ≈
        // 0.33.
        float alpha = fading <= 0 ? 1f : Math.max(0f, 1f - fading / (float) p.fadeTicks);
        // The width flickers by up to 8% each tick and narrows with the fade.
        float width = p.width * (0.92f + 0.16f * random.nextFloat()) * (0.4f + 0.6f * alpha);
        // Finished becomes true on the tick where elapsed reaches lifeTicks, when alpha is already
        // 0. At that point the width is still 40% of its flickered value.
        snapshot = new Snapshot(length * grow, width, alpha, p.glow * alpha, elapsed >= p.lifeTicks());
    }

    public int elapsedTicks() {
        return elapsed;
    }

    public Profile profile() {
        return profile;
    }

    public Snapshot snapshot() {
        return snapshot;
    }
}
