// Stand-in for the game/loader type net.minecraft.client.resources.sounds.SoundInstance: not the game, only the members the mod calls.
package net.minecraft.client.resources.sounds;


public interface SoundInstance {

    public enum Attenuation {
        NONE;
    }
}
