// Stand-in for the game/loader type net.minecraft.client.sounds.AudioStream: not the game, only the members the mod calls.
package net.minecraft.client.sounds;


public interface AudioStream {
}
