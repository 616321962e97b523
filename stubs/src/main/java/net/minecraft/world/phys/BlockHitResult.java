// Stand-in for the game/loader type net.minecraft.world.phys.BlockHitResult: not the game, only the members the mod calls.
package net.minecraft.world.phys;


public class BlockHitResult extends HitResult {
}
