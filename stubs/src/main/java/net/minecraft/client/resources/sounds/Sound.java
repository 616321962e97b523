// Stand-in for the game's Sound (not the game): sound playback is a no-op (nothing is played).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.util.valueproviders.SampledFloat;

public class Sound {
    protected Sound() {}
    /**
     * Ignores every argument; the game's Sound stores them.
     */
    public Sound(Identifier p0, SampledFloat p1, SampledFloat p2, int p3, Sound.Type p4, boolean p5, boolean p6, int p7) {}

    public enum Type {
        FILE;
    }
}
