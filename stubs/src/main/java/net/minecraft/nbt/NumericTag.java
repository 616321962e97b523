// Stand-in for the game's NumericTag (not the game): a tag holding one number of any width.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();
}
