// Stand-in for the game/loader type net.minecraft.network.protocol.Packet: not the game, only the members the mod calls.
package net.minecraft.network.protocol;


public interface Packet<T> {
}
