// Stand-in for the loader's FMLEnvironment (not the loader): the side comes from the system property
// "fml.dist" (CLIENT or DEDICATED_SERVER), CLIENT when unset since the host runs client and server in one process.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private static final Dist DIST = Dist.valueOf(System.getProperty("fml.dist", "CLIENT"));

    private FMLEnvironment() {}

    public static Dist getDist() { return DIST; }
}
