// Stand-in for the game/loader type net.minecraft.core.particles.ParticleTypes: not the game, only the members the mod calls.
package net.minecraft.core.particles;


public class ParticleTypes {
    public static SimpleParticleType EXPLOSION = null;
    public static SimpleParticleType EXPLOSION_EMITTER = null;
    public static SimpleParticleType POOF = null;
    public static SimpleParticleType SMOKE = null;
}
