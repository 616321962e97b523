// Stand-in for the game/loader type net.minecraft.client.resources.sounds.AbstractTickableSoundInstance: not the game, only the members the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance {
    protected AbstractTickableSoundInstance() {}
    public AbstractTickableSoundInstance(SoundEvent p0, SoundSource p1, RandomSource p2) {}
    protected void tick() {}
}
