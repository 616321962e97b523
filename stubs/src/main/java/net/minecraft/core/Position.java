// Stand-in for the game's Position (not the game): a point in double coordinates.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
