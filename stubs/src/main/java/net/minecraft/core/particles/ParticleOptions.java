// Stand-in for the game/loader type net.minecraft.core.particles.ParticleOptions: not the game, only the members the mod calls.
package net.minecraft.core.particles;


public interface ParticleOptions {
}
