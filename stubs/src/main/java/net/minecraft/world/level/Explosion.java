// Stand-in for the game/loader type net.minecraft.world.level.Explosion: not the game, only the members the mod calls.
package net.minecraft.world.level;


public interface Explosion {

    public enum BlockInteraction {
        DESTROY;
    }
}
