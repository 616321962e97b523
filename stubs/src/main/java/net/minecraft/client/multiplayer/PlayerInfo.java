// Stand-in for the game/loader type net.minecraft.client.multiplayer.PlayerInfo: not the game, only the members the mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public class PlayerInfo {
    public GameProfile getProfile() { return null; }
}
