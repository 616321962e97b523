// Stand-in for the game/loader type net.neoforged.fml.common.EventBusSubscriber: not the game, only the members the mod calls.
package net.neoforged.fml.common;

import net.neoforged.api.distmarker.Dist;

public @interface EventBusSubscriber {
    String modid() default "";
    Dist[] value() default {};
}
