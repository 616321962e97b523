// Stand-in for the game/loader type net.minecraft.world.entity.LightningBolt: not the game, only the members the mod calls.
package net.minecraft.world.entity;


public class LightningBolt extends Entity {
    public void setVisualOnly(boolean p0) {}
}
