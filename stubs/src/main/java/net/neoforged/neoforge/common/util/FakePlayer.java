// Stand-in for the loader's FakePlayer (not the loader): a server player with no client, used by machines acting
// as a player; code that must not treat it as a person checks for it.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Overrides nothing from ServerPlayer in this stub, unlike the loader's FakePlayer, which makes
 * ticking, chat messages and stat awards do nothing.
 */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.getServer(), level, profile);
    }
}
