// Stand-in for the game/loader type net.neoforged.neoforge.transfer.TransferPreconditions: not the game, only the members the mod calls.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;

public final class TransferPreconditions {
    public static void checkNonEmptyNonNegative(Resource p0, int p1) {}
    public static void checkNonNegative(int p0) {}
}
