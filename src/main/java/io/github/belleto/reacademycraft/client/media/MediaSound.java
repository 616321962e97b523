/*
 * Wraps a Media track as a client sound that plays at the same loudness wherever the listener
 * stands and follows the media volume setting. The sound engine calls resolve first to get a
 * streamed Sound entry. It then calls getStream, which opens the bundled resource through the
 * buffer library or decodes the disk file as Ogg Vorbis in the background.
 */
package io.github.belleto.reacademycraft.client.media;

import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.JOrbisAudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.util.valueproviders.ConstantFloat;

// Plays a media track either from a bundled resource or from an Ogg file on disk.
@SuppressWarnings("unused")
final class MediaSound extends AbstractTickableSoundInstance {
	private final Media media;

	MediaSound(Media media) {
		super(SoundEvent.createVariableRangeEvent(media.location()), SoundSource.MASTER, RandomSource.create());
		this.media = media;
		// Relative with no attenuation keeps the loudness independent of the listener's position.
		this.relative = true;
		this.attenuation = SoundInstance.Attenuation.NONE;
		this.looping = false;
		this.volume = MediaSettings.volume();
	}

	Media media() {
		return media;
	}

	@Override
	public void tick() {
		// Reading the setting again on every tick lets a volume change reach a sound that is
		// already playing.
		this.volume = MediaSettings.volume();
	}

	@Override
	public boolean canStartSilent() {
		// Lets the sound start even when the volume setting is zero, so raising the volume later
		// makes it audible.
		return true;
	}

	@Override
	public WeighedSoundEvents resolve(SoundManager soundManager) {
		this.sound = new Sound(media.location(), ConstantFloat.of(1.0F), ConstantFloat.of(1.0F), 1, Sound.Type.FILE, true, false, 16);
		return new WeighedSoundEvents(media.location(), null);
	}

	@Override
	public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
		if (media.file() == null) {
			return soundBuffers.getStream(media.internalSource(), looping);
		}

		return CompletableFuture.supplyAsync(() -> {
			try {
				return new JOrbisAudioStream(Files.newInputStream(media.file()));
			} catch (IOException exception) {
				// Wrapping the checked IOException makes the returned future complete
				// exceptionally.
				throw new CompletionException(exception);
			}
		}, Util.backgroundExecutor());
	}
}
