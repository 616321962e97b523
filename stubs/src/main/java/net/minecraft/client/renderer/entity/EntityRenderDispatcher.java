// Stand-in for the game/loader type net.minecraft.client.renderer.entity.EntityRenderDispatcher: not the game, only the members the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class EntityRenderDispatcher {
    public <E> EntityRenderState extractEntity(E p0, float p1) { return null; }
    public <E> int getPackedLightCoords(E p0, float p1) { return 0; }
}
