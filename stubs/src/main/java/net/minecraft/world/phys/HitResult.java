// Stand-in for the game/loader type net.minecraft.world.phys.HitResult: not the game, only the members the mod calls.
package net.minecraft.world.phys;


public abstract class HitResult {
    public Vec3 getLocation() { throw new UnsupportedOperationException("stand-in: getLocation"); }
    public HitResult.Type getType() { throw new UnsupportedOperationException("stand-in: getType"); }

    public enum Type {
        MISS;
    }
}
