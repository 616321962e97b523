/*
 * Packs up to sixteen plasma balls, plus a count and an alpha, into a std140 uniform block. The
 * block is written into lazily created dynamic uniform storage, and the resulting slice is
 * returned for binding. endFrame and close forward to the storage when it exists. close also drops
 * the storage, so the next write recreates it.
 */
package io.github.belleto.reacademycraft.client.render;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;

import java.nio.ByteBuffer;

import net.minecraft.client.renderer.DynamicUniformStorage;

import org.jspecify.annotations.Nullable;

public final class PlasmaUniforms {

    public static final int MAX_BALLS = 16;
    // One vec4 per ball plus one 16-byte slot for count and alpha.
    private static final int SIZE = (MAX_BALLS + 1) * 16;

    private static @Nullable DynamicUniformStorage<Block> storage;

    /**
     * balls is a flat array of four floats per ball; count and alpha follow the sixteen vec4
     * slots.
     */
    private record Block(float[] balls, int count, float alpha)
            implements DynamicUniformStorage.DynamicUniform {

        @Override
        public void write(ByteBuffer buffer) {
            Std140Builder std140 = Std140Builder.intoBuffer(buffer);
            for (int i = 0; i < MAX_BALLS; i++) {
                // All sixteen slots are read regardless of count, so balls must hold at least 64
                // floats. Slots past count are still uploaded.
                std140.putVec4(balls[i * 4], balls[i * 4 + 1], balls[i * 4 + 2], balls[i * 4 + 3]);
            }
            std140.putInt(count).putFloat(alpha);
        }
    }

    private PlasmaUniforms() {
    }

    public static GpuBufferSlice write(float[] balls, int count, float alpha) {
        if (storage == null) {
            // Created on first write, and created again after close has cleared it.
            storage = new DynamicUniformStorage<>("Academy plasma body", SIZE, 4);
        }
        return storage.writeUniform(new Block(balls, count, alpha));
    }

    static void endFrame() {
        if (storage != null) {
            storage.endFrame();
        }
    }

    static void close() {
        if (storage != null) {
            storage.close();
        }
        storage = null;
    }
}
