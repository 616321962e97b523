// Stand-in for the game/loader type net.minecraft.core.Vec3i: not the game, only the members the mod calls.
package net.minecraft.core;


public class Vec3i {
}
