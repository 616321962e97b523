// Stand-in for the game/loader type net.neoforged.neoforge.event.entity.living.LivingDamageEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;

public abstract class LivingDamageEvent extends LivingEvent {

    public static class Pre extends LivingDamageEvent {
        public float getNewDamage() { return 0F; }
        public DamageSource getSource() { return null; }
        public void setNewDamage(float p0) {}
    }
}
