// Stand-in for the game/loader type net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

public class SubmitCustomGeometryEvent extends Event {
    public LevelRenderState getLevelRenderState() { return null; }
    public PoseStack getPoseStack() { return null; }
    public SubmitNodeCollector getSubmitNodeCollector() { return null; }
}
