// Stand-in for the game/loader type net.minecraft.client.player.LocalPlayer: not the game, only the members the mod calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public float portalEffectIntensity;
    public ClientLevel level() { return null; }
}
