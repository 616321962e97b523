// Stand-in for the game's SoundInstance (not the game): sound playback is a no-op (nothing is played).
package net.minecraft.client.resources.sounds;


public interface SoundInstance {

    public enum Attenuation {
        /**
         * Only NONE here; the game also has LINEAR.
         */
        NONE;
    }
}
