// Stand-in for the game/loader type net.minecraft.client.resources.sounds.Sound: not the game, only the members the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.util.valueproviders.SampledFloat;

public class Sound {
    protected Sound() {}
    public Sound(Identifier p0, SampledFloat p1, SampledFloat p2, int p3, Sound.Type p4, boolean p5, boolean p6, int p7) {}

    public enum Type {
        FILE;
    }
}
