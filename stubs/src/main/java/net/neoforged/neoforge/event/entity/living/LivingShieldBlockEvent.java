// Stand-in for the game/loader type net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;

public class LivingShieldBlockEvent extends LivingEvent {
    public boolean getBlocked() { return false; }
    public DamageSource getDamageSource() { return null; }
    public boolean getOriginalBlock() { return false; }
    public void setBlocked(boolean p0) {}
    public void setBlockedDamage(float p0) {}
}
