// Stand-in for the loader's BlockCapability (not the loader): a named capability of block entities, with the
// providers registered per block entity type (RegisterCapabilitiesEvent) and the lookup Level.getCapability uses.
package net.neoforged.neoforge.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private final Identifier name;
    private final Map<BlockEntityType<?>, ICapabilityProvider<BlockEntity, C, T>> providers = new ConcurrentHashMap<>();

    private BlockCapability(Identifier name) { this.name = name; }

    public static <T, C> BlockCapability<T, C> create(Identifier name) { return new BlockCapability<>(name); }

    public Identifier name() { return name; }

    @SuppressWarnings("unchecked")
    <BE> void register(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        // The loader accepts several providers for one type and returns the first non-null result;
        // this stub throws on the second.
        if (providers.putIfAbsent(type, (ICapabilityProvider<BlockEntity, C, T>) provider) != null)
            throw new IllegalArgumentException("Duplicate provider of " + name + " for " + type);
    }

    /** The capability of the block entity at {@code pos} ({@code blockEntity} may be passed when known), or null. */
    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        BlockEntity be = blockEntity != null ? blockEntity : level.getBlockEntity(pos);
        if (be == null) return null;
        ICapabilityProvider<BlockEntity, C, T> provider = providers.get(be.getType());
        return provider == null ? null : provider.getCapability(be, context);
    }

    @Override
    public String toString() { return "BlockCapability[" + name + "]"; }
}
