// Stand-in for the game/loader type net.neoforged.neoforge.transfer.resource.Resource: not the game, only the members the mod calls.
package net.neoforged.neoforge.transfer.resource;


public interface Resource {
    public default boolean isEmpty() { throw new UnsupportedOperationException("stand-in: isEmpty"); }
}
