// Stand-in for the loader's SnapshotJournal (not the loader): keeps one snapshot of its owner's state per open
// transaction depth, reverting to it on abort and reporting the root commit.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

public abstract class SnapshotJournal<T> {
    private static final Object NONE = new Object();
    private final List<Object> snapshots = new ArrayList<>();
    private Object committedOriginal = NONE;

    public SnapshotJournal() {}

    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    /** Called once the root transaction that changed this owner committed, with the state before it. */
    protected void onRootCommit(T originalState) {}

    /** Records the current state for {@code transaction} unless it already has a snapshot; call before each change. */
    public void updateSnapshots(TransactionContext transaction) {
        int depth = transaction.depth();
        while (snapshots.size() <= depth) snapshots.add(NONE);
        if (snapshots.get(depth) == NONE) {
            snapshots.set(depth, createSnapshot());
            ((Transaction) transaction).enlist(this);
        }
    }

    @SuppressWarnings("unchecked")
    void close(Transaction transaction, boolean commit) {
        int depth = transaction.depth();
        Object snapshot = snapshots.set(depth, NONE);
        if (!commit) revertToSnapshot((T) snapshot);
        else if (depth > 0) {
            // The parent keeps the older of the two snapshots.
            if (snapshots.get(depth - 1) == NONE) {
                snapshots.set(depth - 1, snapshot);
                transaction.parent().enlist(this);
            }
        } else committedOriginal = snapshot;
    }

    @SuppressWarnings("unchecked")
    void rootCommitted() {
        T original = (T) committedOriginal;
        committedOriginal = NONE;
        onRootCommit(original);
    }
}
