// Stand-in for the game/loader type net.minecraft.client.resources.sounds.AbstractSoundInstance: not the game, only the members the mod calls.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;

public abstract class AbstractSoundInstance {
    public SoundInstance.Attenuation attenuation;
    public boolean looping;
    public boolean relative;
    public Sound sound;
    public float volume;
    protected boolean canStartSilent() { return false; }
    protected CompletableFuture<AudioStream> getStream(SoundBufferLibrary p0, Sound p1, boolean p2) { return null; }
    protected WeighedSoundEvents resolve(SoundManager p0) { return null; }
}
