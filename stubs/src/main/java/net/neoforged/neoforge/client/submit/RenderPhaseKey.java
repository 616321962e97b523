// Stand-in for the loader's RenderPhaseKey (not the loader): identity key of a custom render phase (drawing is a no-op).
package net.neoforged.neoforge.client.submit;

public final class RenderPhaseKey<T> {
}
