/*
 * Turns the integer mediaVolume client setting from a percentage into a 0..1 factor; e.g. 40
 * becomes 0.4.
 */
package io.github.belleto.reacademycraft.client.media;

import io.github.belleto.reacademycraft.client.ClientSettings;

/** The media volume, a local setting kept with the other client settings. */
public final class MediaSettings {
    private MediaSettings() {}

    /** 0 to 1; read again every tick by the playing track. */
    public static float volume() {
        return ClientSettings.getInt("mediaVolume", 100, 0, 100) / 100f;
    }
}
