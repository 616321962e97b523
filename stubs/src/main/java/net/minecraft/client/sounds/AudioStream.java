// Stand-in for the game's AudioStream (not the game): sound playback is a no-op (nothing is played).
package net.minecraft.client.sounds;


/**
 * Declares none of the game's reading methods.
 */
public interface AudioStream {
}
