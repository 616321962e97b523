// Stand-in for the game/loader type net.neoforged.neoforge.client.gui.VanillaGuiLayers: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.Identifier;

public final class VanillaGuiLayers {
    public static Identifier AIR_LEVEL = null;
    public static Identifier FOOD_LEVEL = null;
    public static Identifier PLAYER_HEALTH = null;
}
