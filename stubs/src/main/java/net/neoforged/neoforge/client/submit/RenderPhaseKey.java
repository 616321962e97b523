// Stand-in for the game/loader type net.neoforged.neoforge.client.submit.RenderPhaseKey: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.submit;


public final class RenderPhaseKey<T> {
}
