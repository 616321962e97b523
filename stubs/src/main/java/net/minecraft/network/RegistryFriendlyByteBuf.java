// Stand-in for the game/loader type net.minecraft.network.RegistryFriendlyByteBuf: not the game, only the members the mod calls.
package net.minecraft.network;


public abstract class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
