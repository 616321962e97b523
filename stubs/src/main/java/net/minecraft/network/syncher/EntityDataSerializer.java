// Stand-in for the game's EntityDataSerializer (not the game): names the value type of a synced entity field.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
