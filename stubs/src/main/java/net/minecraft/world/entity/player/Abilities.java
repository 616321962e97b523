// Stand-in for the game/loader type net.minecraft.world.entity.player.Abilities: not the game, only the members the mod calls.
package net.minecraft.world.entity.player;


public class Abilities {
    public boolean flying;
    public boolean instabuild;
    public boolean invulnerable;
    public boolean mayfly;
}
