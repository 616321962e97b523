// Stand-in for the game/loader type net.minecraft.resources.RegistryOps: not the game, only the members the mod calls.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

public class RegistryOps<T> implements DynamicOps<T> {
}
