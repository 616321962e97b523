// Stand-in for the game's MemoryModuleType (not the game): the kinds of brain memory the mod names.
package net.minecraft.world.entity.ai.memory;

public class MemoryModuleType<U> {
    /**
     * These four are unregistered and typed Object; in the game they hold a GlobalPos.
     */
    public static final MemoryModuleType<Object> HOME = new MemoryModuleType<>();
    public static final MemoryModuleType<Object> JOB_SITE = new MemoryModuleType<>();
    public static final MemoryModuleType<Object> MEETING_POINT = new MemoryModuleType<>();
    public static final MemoryModuleType<Object> POTENTIAL_JOB_SITE = new MemoryModuleType<>();
}
