// Stand-in for the game/loader type net.neoforged.fml.util.ObfuscationReflectionHelper: not the game, only the members the mod calls.
package net.neoforged.fml.util;

import java.lang.reflect.Field;

public class ObfuscationReflectionHelper {
    public static <T> Field findField(Class<? super T> p0, String p1) { return null; }
}
