// Stand-in for the game/loader type net.minecraft.client.MouseHandler: not the game, only the members the mod calls.
package net.minecraft.client;


public class MouseHandler {
}
