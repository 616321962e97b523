// Stand-in for the game/loader type net.minecraft.world.level.block.entity.BlockEntityType: not the game, only the members the mod calls.
package net.minecraft.world.level.block.entity;


public final class BlockEntityType<T> {
}
