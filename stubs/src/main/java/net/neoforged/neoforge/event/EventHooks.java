// Stand-in for the loader's EventHooks (not the loader). The real hooks post events no part of this mod listens to
// (placement, explosions, conversion, griefing); the stand-in gives the answers those events give without listeners.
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
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.BlockSnapshot;

public final class EventHooks {
    private EventHooks() {}

    /** Whether the entity may change blocks: the mobGriefing game rule. */
    public static boolean canEntityGrief(ServerLevel level, Entity entity) {
        return level.getGameRules().get(GameRules.MOB_GRIEFING);
    }

    /** Whether a living entity may destroy the block; only a listener could forbid it. */
    public static boolean onEntityDestroyBlock(LivingEntity entity, BlockPos pos, BlockState state) { return true; }

    /** Whether the conversion may happen; only a listener could forbid or delay it. */
    public static <T> boolean canLivingConvert(LivingEntity entity, EntityType<T> outcome, IntConsumer timer) { return true; }

    /** Reports a finished conversion. */
    public static void onLivingConvert(LivingEntity entity, LivingEntity outcome) {}

    /** True when the placement was cancelled; only a listener could cancel it. */
    public static boolean onBlockPlace(Entity entity, BlockSnapshot snapshot, Direction face) { return false; }

    /** True when the explosion was cancelled; only a listener could cancel it. */
    public static boolean onExplosionStart(Level level, Explosion explosion) { return false; }

    /** Lets listeners trim the affected entities and blocks before they are hit. */
    public static void onExplosionDetonate(Level level, Explosion explosion, List<Entity> entities, List<BlockPos> blocks) {}

    /** The knockback an explosion gives the entity; listeners could change it. */
    public static Vec3 getExplosionKnockback(Level level, Explosion explosion, Entity entity, Vec3 knockback, List<BlockPos> blocks) {
        return knockback;
    }
}
