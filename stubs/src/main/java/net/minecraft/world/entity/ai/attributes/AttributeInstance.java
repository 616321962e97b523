// Stand-in for the game/loader type net.minecraft.world.entity.ai.attributes.AttributeInstance: not the game, only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

public class AttributeInstance {
    public void addTransientModifier(AttributeModifier p0) {}
    public double getBaseValue() { throw new UnsupportedOperationException("stand-in: getBaseValue"); }
    public AttributeModifier getModifier(Identifier p0) { throw new UnsupportedOperationException("stand-in: getModifier"); }
    public boolean removeModifier(Identifier p0) { throw new UnsupportedOperationException("stand-in: removeModifier"); }
    public void setBaseValue(double p0) {}
}
