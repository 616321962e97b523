// Stand-in for the game/loader type net.minecraft.commands.CommandSourceStack: not the game, only the members the mod calls.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    public Entity getEntity() { throw new UnsupportedOperationException("stand-in: getEntity"); }
    public ServerPlayer getPlayerOrException() { throw new UnsupportedOperationException("stand-in: getPlayerOrException"); }
    public PermissionSet permissions() { throw new UnsupportedOperationException("stand-in: permissions"); }
    public void sendFailure(Component p0) {}
    public void sendSuccess(Supplier<Component> p0, boolean p1) {}
}
