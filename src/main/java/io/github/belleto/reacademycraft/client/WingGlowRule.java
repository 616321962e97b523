/*
 * Glow values go through drawn, which clamps only when shaderPack reports a pack; that check
 * prefers a test-set flag over live detection.
 */
package io.github.belleto.reacademycraft.client;

import org.jspecify.annotations.Nullable;

/** Caps the drawn wing glow while a shader pack is in use. */
public final class WingGlowRule {
    public static final int SHADER_PACK_MAX = 90;
    private static @Nullable Boolean shaderPackForTest;
    private WingGlowRule() { }

    /**
     * Example: a setting of 120 with a pack draws 90, while 60 stays 60.
     */
    public static int drawn(int setting, boolean shaderPack) {
        return shaderPack ? Math.min(setting, SHADER_PACK_MAX) : setting;
    }

    public static boolean shaderPack() {
        // Read once into a local, so the null check and the returned value use the same flag.
        Boolean forTest = shaderPackForTest;
        return forTest != null ? forTest : ShaderPackCompat.inUse();
    }

    public static void setShaderPackForTest(@Nullable Boolean value) { shaderPackForTest = value; }
}
