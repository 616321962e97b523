// Stand-in for the game/loader type net.minecraft.world.entity.ai.attributes.Attribute: not the game, only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;


public class Attribute {
}
