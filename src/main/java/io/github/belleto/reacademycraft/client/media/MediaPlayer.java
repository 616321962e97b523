/*
 * Keeps the current MediaSound in one static field; play always stops the previous sound first, so
 * this class has at most one sound playing at a time.
 */
package io.github.belleto.reacademycraft.client.media;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;

/** Plays one media track at a time through a {@link MediaSound}. */
public final class MediaPlayer {
    private static @Nullable MediaSound playing;

    private MediaPlayer() {}

    public static @Nullable Media playing() {
        return playing == null ? null : playing.media();
    }

    public static void play(Media media) {
        stop();
        playing = new MediaSound(media);
        Minecraft.getInstance().getSoundManager().play(playing);
    }

    public static void stop() {
        if (playing != null) {
            Minecraft.getInstance().getSoundManager().stop(playing);
            playing = null;
        }
    }

    /** Steps through the list: silence, the first track, the next one... and after the last, silence. */
    public static void next(List<Media> media) {
        // A track not in the list gives index -1, so stepping starts at the first track; e.g. with
        // three tracks, the third playing gives 3, which stops.
        int next = media.indexOf(playing()) + 1;
        if (next < media.size()) play(media.get(next));
        else stop();
    }
}
