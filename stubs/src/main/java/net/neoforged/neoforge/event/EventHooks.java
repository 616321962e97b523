// Stand-in for the game/loader type net.neoforged.neoforge.event.EventHooks: not the game, only the members the mod calls.
package net.neoforged.neoforge.event;

import java.util.List;
import java.util.function.IntConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.BlockSnapshot;

public class EventHooks {
    public static boolean canEntityGrief(ServerLevel p0, Entity p1) { return false; }
    public static <T> boolean canLivingConvert(LivingEntity p0, EntityType<T> p1, IntConsumer p2) { return false; }
    public static Vec3 getExplosionKnockback(Level p0, Explosion p1, Entity p2, Vec3 p3, List<BlockPos> p4) { return null; }
    public static boolean onBlockPlace(Entity p0, BlockSnapshot p1, Direction p2) { return false; }
    public static boolean onEntityDestroyBlock(LivingEntity p0, BlockPos p1, BlockState p2) { return false; }
    public static void onExplosionDetonate(Level p0, Explosion p1, List<Entity> p2, List<BlockPos> p3) {}
    public static boolean onExplosionStart(Level p0, Explosion p1) { return false; }
    public static void onLivingConvert(LivingEntity p0, LivingEntity p1) {}
}
