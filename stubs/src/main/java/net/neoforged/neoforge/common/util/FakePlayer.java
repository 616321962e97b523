// Stand-in for the game/loader type net.neoforged.neoforge.common.util.FakePlayer: not the game, only the members the mod calls.
package net.neoforged.neoforge.common.util;

import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
}
