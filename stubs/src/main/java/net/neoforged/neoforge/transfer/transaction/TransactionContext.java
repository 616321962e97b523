// Stand-in for the loader's TransactionContext (not the loader): the open transaction handed to transfer calls.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
    /** 0 for a root transaction, +1 per nesting level. */
    int depth();
}
