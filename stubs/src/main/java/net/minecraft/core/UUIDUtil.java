// Stand-in for the game/loader type net.minecraft.core.UUIDUtil: not the game, only the members the mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.UUID;

public class UUIDUtil {
    public static Codec<UUID> CODEC = null;
}
