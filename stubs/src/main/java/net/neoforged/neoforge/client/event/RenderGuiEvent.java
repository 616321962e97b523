// Stand-in for the game/loader type net.neoforged.neoforge.client.event.RenderGuiEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.neoforged.bus.api.Event;

public abstract class RenderGuiEvent extends Event {
    public GuiGraphicsExtractor getGuiGraphics() { return null; }

    public static class Post extends RenderGuiEvent {
    }
}
