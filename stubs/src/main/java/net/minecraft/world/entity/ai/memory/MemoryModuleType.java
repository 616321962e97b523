// Stand-in for the game/loader type net.minecraft.world.entity.ai.memory.MemoryModuleType: not the game, only the members the mod calls.
package net.minecraft.world.entity.ai.memory;


public class MemoryModuleType<U> {
    public static MemoryModuleType<Object> HOME = null;
    public static MemoryModuleType<Object> JOB_SITE = null;
    public static MemoryModuleType<Object> MEETING_POINT = null;
    public static MemoryModuleType<Object> POTENTIAL_JOB_SITE = null;
}
