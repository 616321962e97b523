/*
 * Fills IN_USE once, during class initialisation, by looking up the shader loader's API class by
 * name and binding its isShaderPackInUse method to the API's singleton. The loader's presence is
 * therefore fixed for the session. inUse reports false when that lookup failed or the call throws.
 */
package io.github.belleto.reacademycraft.client;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import javax.annotation.Nullable;

/**
 * Whether a shader pack is active, asked of the shader loader's public API when that mod is present. The
 * lookup happens once; each call is then a single bound method call, cheap enough for every submit.
 */
public final class ShaderPackCompat {
    private static final String API = "net.irisshaders.iris.api.v0.IrisApi";
    @Nullable
    private static final MethodHandle IN_USE = find();

    private ShaderPackCompat() {}

    @Nullable
    private static MethodHandle find() {
        try {
            Class<?> api = Class.forName(API);
            // A static getter, so it is invoked with a null receiver.
            Object instance = api.getMethod("getInstance").invoke(null);
            // publicLookup sees only public members; binding the instance leaves a handle of type
            // () -> boolean.
            return MethodHandles.publicLookup()
                    .findVirtual(api, "isShaderPackInUse", MethodType.methodType(boolean.class)).bindTo(instance);
        } catch (ReflectiveOperationException | LinkageError e) {
            // No shader loader: vanilla rendering throughout.
            return null;
        }
    }

    public static boolean inUse() {
        if (IN_USE == null) return false;
        try {
            // invokeExact needs the call site's type to match the handle exactly, hence the cast
            // to primitive boolean.
            return (boolean) IN_USE.invokeExact();
        } catch (Throwable e) {
            // Any failure of the call is treated as no shader pack.
            return false;
        }
    }
}
