// Stand-in for the game's SoundSource (not the game): the volume category a sound plays in.
package net.minecraft.sounds;

/**
 * Only four of the game's categories; others such as MUSIC, BLOCKS and HOSTILE are absent.
 */
public enum SoundSource {
    MASTER, AMBIENT, PLAYERS, NEUTRAL;
}
