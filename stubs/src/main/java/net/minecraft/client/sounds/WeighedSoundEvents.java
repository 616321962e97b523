// Stand-in for the game's WeighedSoundEvents (not the game): sound playback is a no-op (nothing is played).
package net.minecraft.client.sounds;

import net.minecraft.resources.Identifier;

public class WeighedSoundEvents {
    protected WeighedSoundEvents() {}
    /**
     * Ignores both arguments; the game keeps them.
     */
    public WeighedSoundEvents(Identifier p0, String p1) {}
}
