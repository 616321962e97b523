// Stand-in for the game/loader type net.minecraft.sounds.SoundEvent: not the game, only the members the mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvent {
    public static SoundEvent createVariableRangeEvent(Identifier p0) { return null; }
}
