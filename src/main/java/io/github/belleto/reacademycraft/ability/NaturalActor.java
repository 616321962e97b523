/*
 * Adapts a server player to AbilityActor of the natural kind, taking identity, level, eye position
 * and look direction from the player and naming the player as both entity and attributed player;
 * ExternalSessions.activate refuses actors of this kind.
 */
package io.github.belleto.reacademycraft.ability;

import io.github.belleto.reacademycraft.api.ActorKind;
import io.github.belleto.reacademycraft.api.mc.AbilityActor;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

record NaturalActor(ServerPlayer player) implements AbilityActor {
	@Override
	public UUID id() {
		return player.getUUID();
	}

	@Override
	public ActorKind kind() {
		return ActorKind.NATURAL;
	}

	@Override
	public ServerLevel level() {
		return player.level();
	}

	@Override
	public Vec3 position() {
		return player.getEyePosition();
	}

	@Override
	public Vec3 look() {
		return player.getLookAngle();
	}

	@Override
	public Entity entity() {
		return player;
	}

	@Override
	public ServerPlayer attributedPlayer() {
		return player;
	}
}
