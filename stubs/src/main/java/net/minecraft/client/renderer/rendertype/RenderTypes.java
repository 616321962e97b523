// Stand-in for the game/loader type net.minecraft.client.renderer.rendertype.RenderTypes: not the game, only the members the mod calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public class RenderTypes {
    public static RenderType beaconBeam(Identifier p0, boolean p1) { return null; }
    public static RenderType entityCutout(Identifier p0) { return null; }
    public static RenderType entityTranslucent(Identifier p0) { return null; }
    public static RenderType entityTranslucentEmissive(Identifier p0) { return null; }
}
