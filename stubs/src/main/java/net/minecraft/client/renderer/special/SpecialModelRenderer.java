// Stand-in for the game's SpecialModelRenderer (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.special;

import com.mojang.serialization.MapCodec;
import java.util.function.Consumer;
import org.joml.Vector3fc;

public interface SpecialModelRenderer<T> {
    public default void getExtents(Consumer<Vector3fc> p0) {}

    public interface BakingContext {
    }

    public interface Unbaked<T> {
        public default SpecialModelRenderer<T> bake(SpecialModelRenderer.BakingContext p0) { return null; }
        public default MapCodec<? extends SpecialModelRenderer.Unbaked<T>> type() { return null; }
    }
}
