// Stand-in for the game's JOrbisAudioStream (not the game): sound playback is a no-op (nothing is played).
package net.minecraft.client.sounds;

import java.io.InputStream;

public class JOrbisAudioStream implements AudioStream {
    protected JOrbisAudioStream() {}
    /**
     * Ignores the stream; the game's constructor reads it.
     */
    public JOrbisAudioStream(InputStream p0) throws java.io.IOException {}
}
