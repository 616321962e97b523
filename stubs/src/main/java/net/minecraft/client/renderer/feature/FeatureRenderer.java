// Stand-in for the game's FeatureRenderer (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.feature;

import java.util.List;

public interface FeatureRenderer<T> {
    public default void close() {}
    public default void executeGroup(FeatureFrameContext p0, int p1, List<T> p2, boolean p3) {}
    public default void finishExecute(FeatureFrameContext p0) {}
    public default void prepareGroup(FeatureFrameContext p0, List<T> p1, boolean p2) {}
}
