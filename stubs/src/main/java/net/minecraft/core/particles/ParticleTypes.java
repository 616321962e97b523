// Stand-in for the game's ParticleTypes (not the game): the vanilla particle kinds the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType(true);
    public static final SimpleParticleType EXPLOSION_EMITTER = new SimpleParticleType(true);
    public static final SimpleParticleType POOF = new SimpleParticleType(false);
    public static final SimpleParticleType SMOKE = new SimpleParticleType(false);

    private ParticleTypes() {}
}
