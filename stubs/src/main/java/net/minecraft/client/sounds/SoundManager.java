// Stand-in for the game's SoundManager (not the game): sound playback is a no-op (nothing is played).
package net.minecraft.client.sounds;


public class SoundManager {
    /**
     * Plays nothing, unlike the game's SoundManager.
     */
    public void play(net.minecraft.client.resources.sounds.SoundInstance sound) {}

    public void stop(net.minecraft.client.resources.sounds.SoundInstance sound) {}
}
