// Stand-in for the loader's ExtractLevelRenderStateEvent (not the loader): a frame's level render state is being
// filled in.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

public class ExtractLevelRenderStateEvent extends Event {
    private final LevelRenderState renderState;
    private final Camera camera;
    private final DeltaTracker deltaTracker;

    public ExtractLevelRenderStateEvent(LevelRenderState renderState, Camera camera, DeltaTracker deltaTracker) {
        this.renderState = renderState;
        this.camera = camera;
        this.deltaTracker = deltaTracker;
    }

    public LevelRenderState getRenderState() { return renderState; }
    public Camera getCamera() { return camera; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }
}
