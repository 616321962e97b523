// Stand-in for the game/loader type net.neoforged.neoforge.common.damagesource.DamageContainer: not the game, only the members the mod calls.
package net.neoforged.neoforge.common.damagesource;


public class DamageContainer {
    public float getNewDamage() { throw new UnsupportedOperationException("stand-in: getNewDamage"); }
    public int getPostAttackInvulnerabilityTicks() { throw new UnsupportedOperationException("stand-in: getPostAttackInvulnerabilityTicks"); }
    public void setNewDamage(float p0) {}
    public void setPostAttackInvulnerabilityTicks(int p0) {}
}
