// Stand-in for the game's MouseHandler (not the game): target of the mod's mouse mixin; the stand-in has no mouse.
package net.minecraft.client;


public class MouseHandler {
}
