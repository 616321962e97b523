// Stand-in for the game/loader type net.neoforged.neoforge.network.handling.IPayloadHandler: not the game, only the members the mod calls.
package net.neoforged.neoforge.network.handling;


public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
