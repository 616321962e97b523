// Stand-in for the game's SoundEvent (not the game): a sound's id (the stand-in plays no sounds).
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Only the id; the game's record also keeps an optional fixed range.
 */
public record SoundEvent(Identifier location) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }
}
