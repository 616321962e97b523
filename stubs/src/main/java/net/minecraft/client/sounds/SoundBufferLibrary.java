// Stand-in for the game's SoundBufferLibrary (not the game): sound playback is a no-op (nothing is played).
package net.minecraft.client.sounds;

import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.Identifier;

public class SoundBufferLibrary {
    /**
     * Returns null, not a future as in the game.
     */
    public CompletableFuture<AudioStream> getStream(Identifier p0, boolean p1) { return null; }
}
