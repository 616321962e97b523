package io.github.belleto.reacademycraft.skill;

import net.minecraft.resources.Identifier;

/**
 * Skill id of the dimension folding theorem.
 */
public final class DimFoldingTheorem {
	/**
	 * Uses the same "academy" namespace as the mod id in the event subscriptions.
	 */
	public static final Identifier ID = Identifier.fromNamespaceAndPath("academy",
			"dim_folding_theorem");

	private DimFoldingTheorem() {
	}

}
