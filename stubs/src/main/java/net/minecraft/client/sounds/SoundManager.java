// Stand-in for the game/loader type net.minecraft.client.sounds.SoundManager: not the game, only the members the mod calls.
package net.minecraft.client.sounds;


public class SoundManager {
}
