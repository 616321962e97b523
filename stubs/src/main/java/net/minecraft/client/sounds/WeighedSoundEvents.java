// Stand-in for the game/loader type net.minecraft.client.sounds.WeighedSoundEvents: not the game, only the members the mod calls.
package net.minecraft.client.sounds;

import net.minecraft.resources.Identifier;

public class WeighedSoundEvents {
    protected WeighedSoundEvents() {}
    public WeighedSoundEvents(Identifier p0, String p1) {}
}
