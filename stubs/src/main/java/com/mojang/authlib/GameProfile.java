// Stand-in for the game/loader type com.mojang.authlib.GameProfile: not the game, only the members the mod calls.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
