// Stand-in for the game's DynamicUniformStorage (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import java.nio.ByteBuffer;

public class DynamicUniformStorage<T> {
    protected DynamicUniformStorage() {}
    public DynamicUniformStorage(String p0, int p1, int p2) {}
    public void close() {}
    public void endFrame() {}
    /**
     * Null here; the game returns the written uniform's buffer slice.
     */
    public GpuBufferSlice writeUniform(T p0) { return null; }

    public interface DynamicUniform {
        public default void write(ByteBuffer p0) {}
    }
}
