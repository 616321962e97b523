// Stand-in for the game's GameEvent (not the game): a vibration kind with its hearing radius.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record GameEvent(int notificationRadius) {
    private static final ResourceKey<Registry<GameEvent>> REGISTRY = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("game_event"));
    public static final Holder.Reference<GameEvent> EXPLODE =
            new Holder.Reference<>(ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace("explode")), new GameEvent(16));
}
