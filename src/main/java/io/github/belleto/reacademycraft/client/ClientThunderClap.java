package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.ThunderClapEffect;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;

/** Spawns a client-only lightning effect for {@link ThunderClapEffect}. No damage, purely atmospheric. */
public final class ClientThunderClap {
	// Client-only bolts take negative IDs counting down from a fixed base, away from the IDs the
	// server hands out; an ID already in use in the level is skipped.
	private static int nextId = -1_000_000;

	private ClientThunderClap() {
	}

	/**
	 * Shows a visual-only bolt for the packet, but only in the same dimension and near the player.
	 * Returns the bolt, or null when none is shown.
	 */
	@Nullable
	public static LightningBolt receive(ThunderClapEffect packet) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null) return null;
		if (!mc.level.dimension().identifier().equals(packet.dimension())) return null;
		// Bolts more than 160 blocks away are dropped; squared distances are compared, so no
		// square root is taken.
		if (mc.player.position().distanceToSqr(packet.position()) > 160.0 * 160.0) return null;

		LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(mc.level, EntitySpawnReason.EVENT);
		// No bolt can be created, so nothing is shown.
		if (bolt == null) return null;
		// Walk down to a free ID; give up silently after 256 taken ones.
		for (int attempts = 0; attempts < 256; attempts++) {
			if (nextId == Integer.MIN_VALUE) nextId = -1_000_000; // wrap before underflow
			int id = nextId--;
			if (mc.level.getEntity(id) != null) continue;
			bolt.setId(id);
			bolt.setPos(packet.position());
			bolt.setOldPosAndRot();
			bolt.setVisualOnly(true);
			mc.level.addEntity(bolt);
			return bolt;
		}
		return null;
	}
}
