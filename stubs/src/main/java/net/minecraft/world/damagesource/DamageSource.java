// Stand-in for the game/loader type net.minecraft.world.damagesource.DamageSource: not the game, only the members the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    protected DamageSource() {}
    public DamageSource(Holder<DamageType> p0, Entity p1) {}
    public DamageSource(Holder<DamageType> p0, Entity p1, Entity p2) {}
    public Entity getDirectEntity() { throw new UnsupportedOperationException("stand-in: getDirectEntity"); }
    public Entity getEntity() { throw new UnsupportedOperationException("stand-in: getEntity"); }
    protected Component getLocalizedDeathMessage(LivingEntity p0) { throw new UnsupportedOperationException("stand-in: getLocalizedDeathMessage"); }
    public Vec3 getSourcePosition() { throw new UnsupportedOperationException("stand-in: getSourcePosition"); }
    public boolean is(ResourceKey<DamageType> p0) { throw new UnsupportedOperationException("stand-in: is"); }
    public boolean is(TagKey<DamageType> p0) { throw new UnsupportedOperationException("stand-in: is"); }
    public boolean isCreativePlayer() { throw new UnsupportedOperationException("stand-in: isCreativePlayer"); }
    public DamageType type() { throw new UnsupportedOperationException("stand-in: type"); }
    public Holder<DamageType> typeHolder() { throw new UnsupportedOperationException("stand-in: typeHolder"); }
}
