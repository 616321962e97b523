/*
 * Bounds each processUnloads pass by resetting a per-pass budget when the method starts and
 * sending every Queue.poll call in that method through a counter. The first poll of a pass takes
 * the queue's current size as the budget, and each poll after that spends one unit. Once the
 * budget is spent, poll returns null, which is what it returns for an empty queue, so entries
 * added during the pass wait for a later pass.
 */
package io.github.belleto.reacademycraft.mixin;

import java.util.Queue;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ChunkMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Caps each unload batch to the entries queued when processUnloads begins, so entries re-queued
 * during the batch cannot keep it running forever.
 */
@Mixin(ChunkMap.class)
abstract class ChunkMapUnloadLivelockMixin {
    /**
     * -1 means no budget has been taken yet in this pass; it is reset at HEAD so a count left over
     * from an earlier pass is never reused.
     */
    @Unique
    private int academy$unloadPollBudget = -1;

    @Inject(method = "processUnloads(Ljava/util/function/BooleanSupplier;)V", at = @At("HEAD"))
    private void academy$beginUnloadPolls(BooleanSupplier hasMoreTime, CallbackInfo ci) {
        academy$unloadPollBudget = -1;
    }

    @Redirect(
        method = "processUnloads(Ljava/util/function/BooleanSupplier;)V",
        at = @At(value = "INVOKE",
                 target = "Ljava/util/Queue;poll()Ljava/lang/Object;")
    )
    private Object academy$pollUnloadWithinBudget(Queue<?> queue) {
        // Example: with 3 entries queued at the first poll, polls one to three reach the queue and
        // the fourth returns null, even if entries were added in between.
        if (academy$unloadPollBudget < 0) {
            academy$unloadPollBudget = queue.size();
        }
        if (academy$unloadPollBudget == 0) {
            return null;
        }
        academy$unloadPollBudget--;
        return queue.poll();
    }
}
