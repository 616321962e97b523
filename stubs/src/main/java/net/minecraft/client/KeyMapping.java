// Stand-in for the game/loader type net.minecraft.client.KeyMapping: not the game, only the members the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    public InputConstants.Key getKey() { return null; }
    public boolean isDown() { return false; }
}
