/*
 * Keeps the client's copy of the synced vector analysis entries and answers lookups by key for
 * display. Each sync replaces the whole list, lookups scan it in order and take the first entry
 * with a matching key, and logging out resets it to empty so a new connection starts with no
 * entries.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.VectorAnalysisSync;
import io.github.belleto.reacademycraft.skill.VectorAnalysis;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientVectorAnalysis {
	private static List<VectorAnalysisSync.Entry> entries = List.of();

	private ClientVectorAnalysis() {
	}

	public static void receive(VectorAnalysisSync sync) {
		entries = sync.entries();
	}

	public static List<VectorAnalysisSync.Entry> entries() {
		return entries;
	}

	public static float value(String key) {
		// The key "physical" always reads as 1, whatever was synced; any other key with no entry
		// reads as 0.
		if ("physical".equals(key)) return 1.0f;
		for (VectorAnalysisSync.Entry e : entries) {
			if (e.key().equals(key)) return e.value();
		}
		return 0.0f;
	}

	public static @Nullable VectorAnalysisSync.Entry entry(String key) {
		for (VectorAnalysisSync.Entry e : entries) {
			if (e.key().equals(key)) return e;
		}
		return null;
	}

	/** Display name for a slot, synced label preferred, local table as fallback. */
	public static Component name(String key) {
		VectorAnalysisSync.Entry e = entry(key);
		return e != null ? name(e) : VectorAnalysis.displayName(key, null);
	}

	public static Component name(VectorAnalysisSync.Entry e) {
		// An empty synced label is treated as no label, so the local table name is used for it as
		// well.
		return VectorAnalysis.displayName(e.key(), e.label().isEmpty() ? null : e.label());
	}

	@SubscribeEvent
	public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
		entries = List.of();
	}
}
