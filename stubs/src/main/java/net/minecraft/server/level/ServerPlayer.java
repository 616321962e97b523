// Stand-in for the game/loader type net.minecraft.server.level.ServerPlayer: not the game, only the members the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public GameProfile getGameProfile() { throw new UnsupportedOperationException("stand-in: getGameProfile"); }
    public boolean hasDisconnected() { throw new UnsupportedOperationException("stand-in: hasDisconnected"); }
    public ServerLevel level() { throw new UnsupportedOperationException("stand-in: level"); }
    public OptionalInt openMenu(MenuProvider p0, Consumer<RegistryFriendlyByteBuf> p1) { throw new UnsupportedOperationException("stand-in: openMenu"); }
}
