// Stand-in for the game's AbstractSoundInstance (not the game): sound playback is a no-op (nothing is played).
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;

public abstract class AbstractSoundInstance implements SoundInstance {
    public SoundInstance.Attenuation attenuation;
    public boolean looping;
    public boolean relative;
    public Sound sound;
    public float volume;
    protected boolean canStartSilent() { return false; }
    protected CompletableFuture<AudioStream> getStream(SoundBufferLibrary p0, Sound p1, boolean p2) { return null; }
    /**
     * Null here; the game looks the sound up and sets sound.
     */
    protected WeighedSoundEvents resolve(SoundManager p0) { return null; }
    protected double x, y, z;
}
