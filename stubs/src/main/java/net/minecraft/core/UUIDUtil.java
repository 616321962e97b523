// Stand-in for the game's UUIDUtil (not the game): UUIDs saved as four ints, most significant first.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.UUID;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.of(UUIDUtil::toInts, plain -> {
        int[] a = (int[]) plain;
        if (a.length != 4) throw new IllegalArgumentException("UUID needs 4 ints, got " + a.length);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    });

    private UUIDUtil() {}

    private static Object toInts(UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l};
    }
}
