// Stand-in for the game's ExplosionParticleInfo (not the game): one weighted block particle of an explosion.
package net.minecraft.core.particles;


public record ExplosionParticleInfo(ParticleOptions particle, float scaling, float speed) {
}
