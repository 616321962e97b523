// Stand-in for the game's EntityRenderDispatcher (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class EntityRenderDispatcher {
    public <E> EntityRenderState extractEntity(E p0, float p1) { return null; }
    /**
     * Always 0 here, meaning no block or sky light.
     */
    public <E> int getPackedLightCoords(E p0, float p1) { return 0; }
}
