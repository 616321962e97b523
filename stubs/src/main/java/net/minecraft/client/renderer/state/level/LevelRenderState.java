// Stand-in for the game's LevelRenderState (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.state.level;

import java.util.List;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.context.ContextKey;

public class LevelRenderState {
    public List<EntityRenderState> entityRenderStates;
    /**
     * Stored data is dropped here, so this always gives null.
     */
    public <T> T getRenderData(ContextKey<T> p0) { return null; }
    public <T> void setRenderData(ContextKey<T> p0, T p1) {}
}
