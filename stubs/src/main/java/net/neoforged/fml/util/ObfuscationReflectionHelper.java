// Stand-in for the loader's ObfuscationReflectionHelper (not the loader): names are not obfuscated here, so this is
// a declared-field lookup made accessible; a missing field throws.
package net.neoforged.fml.util;

import java.lang.reflect.Field;

public final class ObfuscationReflectionHelper {
    private ObfuscationReflectionHelper() {}

    public static <T> Field findField(Class<? super T> clazz, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            // The loader throws its own UnableToFindFieldException here instead.
            throw new IllegalArgumentException("Unable to find field " + fieldName + " in " + clazz.getName(), e);
        }
    }
}
