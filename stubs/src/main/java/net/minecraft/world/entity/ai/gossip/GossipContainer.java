// Stand-in for the game's GossipContainer (not the game): what a villager remembers about players, kept as the saved
// tag it was read from (the stand-in's villagers gossip about nobody).
package net.minecraft.world.entity.ai.gossip;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;

public class GossipContainer {
    /**
     * Stores an opaque compound; the game's codec encodes a list of gossip entries.
     */
    public static final Codec<GossipContainer> CODEC = CompoundTag.CODEC.xmap(GossipContainer::new, g -> g.data);
    private final CompoundTag data;

    public GossipContainer() { this(new CompoundTag()); }
    private GossipContainer(CompoundTag data) { this.data = data; }

    public GossipContainer copy() { return new GossipContainer(data.copy()); }
}
