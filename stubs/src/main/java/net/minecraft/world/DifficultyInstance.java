// Stand-in for the game's DifficultyInstance (not the game): the local difficulty from the level difficulty, the
// level's age, how long the chunk was inhabited and the moon.
package net.minecraft.world;

/**
 * Unlike the game's class, the base and effective difficulty cannot be read back; only the special
 * multiplier is exposed.
 */
public class DifficultyInstance {
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.effectiveDifficulty = calculate(base, levelTime, chunkInhabitedTime, moonBrightness);
    }


    /** 0 up to local difficulty 2, rising to 1 at 4. */
    public float getSpecialMultiplier() {
        return effectiveDifficulty < 2.0F ? 0.0F : effectiveDifficulty > 4.0F ? 1.0F : (effectiveDifficulty - 2.0F) / 2.0F;
    }

    private static float calculate(Difficulty base, long levelTime, long inhabited, float moon) {
        if (base == Difficulty.PEACEFUL) return 0.0F;
        float age = Math.clamp((levelTime - 72000.0F) / 1440000.0F, 0.0F, 1.0F) * 0.25F;
        float local = Math.clamp(inhabited / 3600000.0F, 0.0F, 1.0F) * (base == Difficulty.HARD ? 1.0F : 0.75F)
                + Math.clamp(moon * 0.25F, 0.0F, age);
        if (base == Difficulty.EASY) local *= 0.5F;
        return base.getId() * (0.75F + age + local);
    }
}
