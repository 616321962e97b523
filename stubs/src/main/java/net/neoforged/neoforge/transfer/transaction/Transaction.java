// Stand-in for the loader's Transaction (not the loader): nested all-or-nothing scopes on one thread. Journals
// touched inside a transaction are reverted when it closes without commit; a nested commit hands their snapshot to
// the parent, and the root commit makes the changes final (SnapshotJournal.onRootCommit).
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<Transaction> CURRENT = new ThreadLocal<>();
    private final Transaction parent;
    private final int depth;
    private final List<SnapshotJournal<?>> journals = new ArrayList<>();
    private final Thread thread = Thread.currentThread();
    private boolean open = true;

    private Transaction(Transaction parent) {
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
        CURRENT.set(this);
    }

    /** Opens a root transaction; fails while another one is open on this thread. */
    public static Transaction openRoot() {
        if (CURRENT.get() != null) throw new IllegalStateException("A transaction is already open on this thread");
        return new Transaction(null);
    }

    /** Opens a transaction nested in {@code parent} (the innermost open one), or a root one when it is null. */
    public static Transaction open(TransactionContext parent) {
        if (parent == null) return openRoot();
        Transaction outer = (Transaction) parent;
        outer.checkCurrent();
        return new Transaction(outer);
    }

    @Override
    public int depth() { return depth; }

    void enlist(SnapshotJournal<?> journal) {
        checkCurrent();
        journals.add(journal);
    }

    public void commit() { close(true); }

    /** Closes the transaction, aborting it unless it was committed. */
    @Override
    public void close() {
        if (open) close(false);
    }

    private void close(boolean commit) {
        checkCurrent();
        open = false;
        CURRENT.set(parent);
        for (int i = journals.size() - 1; i >= 0; i--) journals.get(i).close(this, commit);
        if (commit && parent == null)
            for (SnapshotJournal<?> journal : journals) journal.rootCommitted();
    }

    Transaction parent() { return parent; }

    private void checkCurrent() {
        if (!open || thread != Thread.currentThread() || CURRENT.get() != this)
            throw new IllegalStateException("Transaction is closed, on another thread, or has an open nested transaction");
    }
}
