// Stand-in for the game/loader type net.minecraft.client.model.Model: not the game, only the members the mod calls.
package net.minecraft.client.model;


public abstract class Model<S> {
    public void setupAnim(S p0) {}
}
