/*
 * Calls TerminalHud.afterMouseMovement at the end of MouseHandler.handleAccumulatedMovement, after
 * vanilla has already applied the accumulated mouse movement.
 */
package io.github.belleto.reacademycraft.mixin.client;

import io.github.belleto.reacademycraft.client.TerminalHud;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 原版处理完累积的鼠标位移后，交给 TerminalHud 处理。
 */
@Mixin(MouseHandler.class)
abstract class MouseHandlerTerminalMixin {
    /**
     * A TAIL injection runs only at the method's final return, not on any early return.
     */
    @Inject(method = "handleAccumulatedMovement", at = @At("TAIL"))
    private void academy$terminalTakesTheTurn(CallbackInfo ci) {
        TerminalHud.afterMouseMovement();
    }
}
