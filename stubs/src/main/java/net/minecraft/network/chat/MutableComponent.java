// Stand-in for the game's MutableComponent (not the game): literal or translatable text with formatting and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(String text, String key, String fallback, Object... args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args.clone();
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (key == null) out.append(text);
        else if (fallback != null) out.append(fallback);
        else {
            out.append(key);
            if (args.length > 0) {
                StringJoiner joined = new StringJoiner(", ", "[", "]");
                for (Object a : args) joined.add(a instanceof Component c ? c.getString() : String.valueOf(a));
                out.append(joined);
            }
        }
        for (Component c : siblings) out.append(c.getString());
        return out.toString();
    }

    public MutableComponent withStyle(ChatFormatting format) {
        formats.add(format);
        return this;
    }

    public Set<ChatFormatting> getFormats() { return formats; }

    public MutableComponent append(Component part) {
        siblings.add(part);
        return this;
    }

    public MutableComponent append(String part) { return append(Component.literal(part)); }

    /**
     * Returns the rendered text, whereas the game's toString describes the contents, style and
     * siblings.
     */
    @Override public String toString() { return getString(); }
}
