// Stand-in for the game/loader type net.minecraft.network.chat.Component: not the game, only the members the mod calls.
package net.minecraft.network.chat;


public interface Component extends FormattedText {
    public default String getString() { throw new UnsupportedOperationException("stand-in: getString"); }
    public static MutableComponent literal(String p0) { throw new UnsupportedOperationException("stand-in: literal"); }
    public static MutableComponent translatable(String p0) { throw new UnsupportedOperationException("stand-in: translatable"); }
    public static MutableComponent translatable(String p0, Object... p1) { throw new UnsupportedOperationException("stand-in: translatable"); }
    public static MutableComponent translatableWithFallback(String p0, String p1) { throw new UnsupportedOperationException("stand-in: translatableWithFallback"); }
}
