// Stand-in for the game/loader type net.neoforged.fml.loading.FMLEnvironment: not the game, only the members the mod calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist getDist() { return null; }
}
