// Stand-in for the game's Explosion (not the game): where a blast is and how big.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

public interface Explosion {
    Vec3 center();

    float radius();

    public enum BlockInteraction {
        /**
         * Only KEEP and DESTROY here; the game also has DESTROY_WITH_DECAY and TRIGGER_BLOCK.
         */
        KEEP, DESTROY;
    }
}
