// Stand-in for the game/loader type net.neoforged.neoforge.event.CommandEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event;

import com.mojang.brigadier.ParseResults;
import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class CommandEvent extends Event implements ICancellableEvent {
    public ParseResults<CommandSourceStack> getParseResults() { return null; }
}
