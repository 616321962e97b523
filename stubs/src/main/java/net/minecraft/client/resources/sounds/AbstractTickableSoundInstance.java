// Stand-in for the game's AbstractTickableSoundInstance (not the game): sound playback is a no-op (nothing is played).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance {
    protected AbstractTickableSoundInstance() {}
    public AbstractTickableSoundInstance(SoundEvent p0, SoundSource p1, RandomSource p2) {}
    protected void tick() {}
    /**
     * No-op here; in the game it marks the sound as stopped.
     */
    protected final void stop() {}
}
