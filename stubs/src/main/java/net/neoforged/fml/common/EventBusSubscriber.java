// Stand-in for the loader's EventBusSubscriber (not the loader): read at run time by the host, which adds every
// static @SubscribeEvent method of the class to the mod bus (IModBusEvent types) or to NeoForge.EVENT_BUS.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /**
     * The loader's value() defaults to listing both sides, not to the empty array below.
     */
    String modid() default "";
    /** Sides the class is loaded on; empty means both. */
    Dist[] value() default {};
}
