// Stand-in for the loader's ResourceHandler (not the loader): indexed storage of one resource kind with
// transactional insert/extract.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface ResourceHandler<T extends Resource> {
    int size();

    T getResource(int index);

    long getAmountAsLong(int index);

    long getCapacityAsLong(int index, T resource);

    boolean isValid(int index, T resource);

    /** Inserts up to {@code amount} at {@code index}; returns how much was accepted. */
    int insert(int index, T resource, int amount, TransactionContext transaction);

    /** Extracts up to {@code amount} of {@code resource} from {@code index}; returns how much was taken. */
    int extract(int index, T resource, int amount, TransactionContext transaction);
}
