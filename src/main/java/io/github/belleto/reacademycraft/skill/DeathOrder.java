/*
 * Registers one lowest-priority LivingDeathEvent listener that also receives already-canceled
 * events. PierceHits and DarkBody run first on every death. The remaining hooks run only if the
 * event is not canceled by then.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.ability.AddonSessions;

import java.util.function.Consumer;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Runs the skill death hooks in a fixed order from one lowest-priority listener. */
public final class DeathOrder {
	private static final Consumer<LivingDeathEvent> LISTENER = DeathOrder::decide;
	/**
	 * Guarded under synchronization so repeated calls do not add a second listener.
	 */
	private static boolean registered;

	private DeathOrder() {
	}

	public static synchronized void register() {
		if (registered) {
			return;
		}
		registered = true;
		// The true flag delivers canceled events too, so PierceHits and DarkBody still see them.
		NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
				LivingDeathEvent.class, LISTENER);
		PierceHits.register();
	}

	/** Re-registers the listener so it runs after listeners added later. */
	public static synchronized void moveLastForTest() {
		NeoForge.EVENT_BUS.unregister(LISTENER);
		NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
				LivingDeathEvent.class, LISTENER);
		registered = true;
		PierceHits.moveLastForTest();
	}

	private static void decide(LivingDeathEvent event) {
		PierceHits.death(event);
		DarkBody.decide(event);
		// DarkBody may cancel the death; the later hooks are then skipped.
		if (event.isCanceled()) {
			return;
		}
		DirectEffects.death(event);
		AddonSessions.addonSessionsOnDeath(event);
		DarkMatterBeetles.death(event);
		HeavenManifest.death(event);
	}
}
