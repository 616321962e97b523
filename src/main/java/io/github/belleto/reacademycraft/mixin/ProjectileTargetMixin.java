/*
 * Lets DarkMatterBeetles exempt targets from projectile hits by checking them at the start of
 * Projectile.canHitEntity.
 */
package io.github.belleto.reacademycraft.mixin;

import io.github.belleto.reacademycraft.skill.DarkMatterBeetles;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * DarkMatterBeetles 判定可穿透的实体，不会被该投射物命中。
 */
@Mixin(Projectile.class)
abstract class ProjectileTargetMixin {
    @Inject(method = "canHitEntity", at = @At("HEAD"), cancellable = true)
    private void academy$passThrough(Entity target, CallbackInfoReturnable<Boolean> cir) {
        if (DarkMatterBeetles.passesThrough((Projectile) (Object) this, target)) {
            // Setting false cancels the method and skips the vanilla checks entirely; when
            // passesThrough returns false, the original method runs unchanged.
            cir.setReturnValue(false);
        }
    }
}
