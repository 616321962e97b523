// Stand-in for the game/loader type net.minecraft.core.particles.ExplosionParticleInfo: not the game, only the members the mod calls.
package net.minecraft.core.particles;


public record ExplosionParticleInfo(ParticleOptions particle, float scaling, float speed) {
}
