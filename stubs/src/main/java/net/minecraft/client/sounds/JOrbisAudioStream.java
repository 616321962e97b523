// Stand-in for the game/loader type net.minecraft.client.sounds.JOrbisAudioStream: not the game, only the members the mod calls.
package net.minecraft.client.sounds;

import java.io.InputStream;

public class JOrbisAudioStream implements AudioStream {
    protected JOrbisAudioStream() {}
    public JOrbisAudioStream(InputStream p0) throws java.io.IOException {}
}
