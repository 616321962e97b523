// Stand-in for the game's Packet (not the game): a game packet.
package net.minecraft.network.protocol;


public interface Packet<T> {
}
