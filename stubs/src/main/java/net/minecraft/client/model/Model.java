// Stand-in for the game's Model (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.model;


public abstract class Model<S> {
    /**
     * Empty here; the game's Model resets every part's pose first.
     */
    public void setupAnim(S p0) {}
}
