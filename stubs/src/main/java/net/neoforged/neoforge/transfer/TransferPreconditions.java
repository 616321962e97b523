// Stand-in for the loader's TransferPreconditions (not the loader): argument checks shared by transfer handlers.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;

public final class TransferPreconditions {
    private TransferPreconditions() {}

    public static void checkNonNegative(int amount) {
        if (amount < 0) throw new IllegalArgumentException("Expected amount to be non-negative, got " + amount);
    }

    public static void checkNonEmptyNonNegative(Resource resource, int amount) {
        if (resource.isEmpty()) throw new IllegalArgumentException("Expected resource to be non-empty: " + resource);
        checkNonNegative(amount);
    }
}
