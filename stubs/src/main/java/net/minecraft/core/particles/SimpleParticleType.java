// Stand-in for the game/loader type net.minecraft.core.particles.SimpleParticleType: not the game, only the members the mod calls.
package net.minecraft.core.particles;


public class SimpleParticleType implements ParticleOptions {
}
