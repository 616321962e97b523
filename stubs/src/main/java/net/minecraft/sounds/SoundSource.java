// Stand-in for the game/loader type net.minecraft.sounds.SoundSource: not the game, only the members the mod calls.
package net.minecraft.sounds;


public enum SoundSource {
    AMBIENT, MASTER, PLAYERS;
}
