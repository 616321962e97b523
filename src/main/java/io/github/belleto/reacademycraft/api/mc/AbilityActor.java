package io.github.belleto.reacademycraft.api.mc;

import io.github.belleto.reacademycraft.api.ActorKind;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * The actor presented to gameplay handlers for one ability activation.
 */
public interface AbilityActor {
    UUID id();

    ActorKind kind();

    ServerLevel level();

    Vec3 position();

    Vec3 look();

    /** The Minecraft entity hosting this actor, if any. */
    @Nullable
    Entity entity();

    /** The player this actor is attributed to. Null is valid. */
    @Nullable
    ServerPlayer attributedPlayer();

    /** Whether this actor still identifies a usable host. */
    default boolean valid() {
        // The default never reports an actor invalid; override it when the host can go away.
        return true;
    }
}
