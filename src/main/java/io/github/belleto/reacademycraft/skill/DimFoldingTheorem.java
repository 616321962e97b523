package io.github.belleto.reacademycraft.skill;

import net.minecraft.resources.Identifier;

/**
 * Skill id of the dimension folding theorem.
 * The Teleporter's level-1 passive: once learned, a factor on the teleporter skills' hits that grows
 * with its own proficiency.
 */
public final class DimFoldingTheorem {
	/**
	 * Uses the same "academy" namespace as the mod id in the event subscriptions.
	 */
	public static final Identifier ID = Identifier.fromNamespaceAndPath("academy",
			"dim_folding_theorem");

	/** Proficiency per teleporter hit it strengthens. */
	public static final float GAIN = 0.002F;

	private DimFoldingTheorem() {
	}

	/** Damage multiplier on the teleporter skills' hits (1.1 → 1.3). */
	public static float rate(float proficiency) {
		return ArcGen.lerp(1.1F, 1.3F, proficiency);
	}

}
