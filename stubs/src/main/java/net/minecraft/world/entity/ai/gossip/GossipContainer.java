// Stand-in for the game/loader type net.minecraft.world.entity.ai.gossip.GossipContainer: not the game, only the members the mod calls.
package net.minecraft.world.entity.ai.gossip;

import com.mojang.serialization.Codec;

public class GossipContainer {
    public static Codec<GossipContainer> CODEC = null;
    public GossipContainer copy() { throw new UnsupportedOperationException("stand-in: copy"); }
}
