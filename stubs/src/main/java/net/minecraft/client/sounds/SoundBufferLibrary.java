// Stand-in for the game/loader type net.minecraft.client.sounds.SoundBufferLibrary: not the game, only the members the mod calls.
package net.minecraft.client.sounds;

import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.Identifier;

public class SoundBufferLibrary {
    public CompletableFuture<AudioStream> getStream(Identifier p0, boolean p1) { return null; }
}
