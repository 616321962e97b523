// Stand-in for the game/loader type net.minecraft.client.gui.Font: not the game, only the members the mod calls.
package net.minecraft.client.gui;

import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public String plainSubstrByWidth(String p0, int p1) { return null; }
    public List<FormattedCharSequence> split(FormattedText p0, int p1) { return null; }
    public int width(String p0) { return 0; }

    public enum DisplayMode {
        ;
    }
}
