// Stand-in for the game/loader type net.neoforged.api.distmarker.Dist: not the game, only the members the mod calls.
package net.neoforged.api.distmarker;


public enum Dist {
    CLIENT;
    public boolean isClient() { return false; }
}
