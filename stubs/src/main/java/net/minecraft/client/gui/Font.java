// Stand-in for the game's Font (not the game): fixed-width text metrics (6 px per character) and word wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * CHAR_WIDTH; }

    /** The longest prefix that fits in {@code width} pixels. */
    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.clamp(width / CHAR_WIDTH, 0, text.length()));
    }

    /** Wraps at spaces into lines of at most {@code width} pixels; a word longer than a line is cut. */
    public List<FormattedCharSequence> split(FormattedText text, int width) {
        int perLine = Math.max(1, width / CHAR_WIDTH);
        String all = text instanceof Component component ? component.getString() : String.valueOf(text);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : all.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > perLine) {
                    if (!line.isEmpty()) lines.add(new Line(line.toString()));
                    line.setLength(0);
                    lines.add(new Line(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                if (!line.isEmpty() && line.length() + 1 + word.length() > perLine) {
                    lines.add(new Line(line.toString()));
                    line.setLength(0);
                }
                if (!line.isEmpty()) line.append(' ');
                line.append(word);
            }
            lines.add(new Line(line.toString()));
        }
        return lines;
    }

    /** One wrapped line. */
    public record Line(String text) implements FormattedCharSequence {
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH;
    }
}
