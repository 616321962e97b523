// Stand-in for the game's Component (not the game): chat text. There are no language files, so a translatable
// renders as its fallback, else its key followed by its arguments in brackets.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    String getString();

    public static MutableComponent empty() { return literal(""); }
    public static MutableComponent literal(String text) { return new MutableComponent(text, null, null); }
    public static MutableComponent translatable(String key) { return new MutableComponent(null, key, null); }
    public static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, null, args); }
    public static MutableComponent translatableWithFallback(String key, String fallback) { return new MutableComponent(null, key, fallback); }
}
