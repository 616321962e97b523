// Stand-in for the game/loader type net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

public class ExtractLevelRenderStateEvent extends Event {
    public Camera getCamera() { return null; }
    public DeltaTracker getDeltaTracker() { return null; }
    public LevelRenderState getRenderState() { return null; }
}
