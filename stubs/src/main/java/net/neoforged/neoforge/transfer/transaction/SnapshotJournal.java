// Stand-in for the game/loader type net.neoforged.neoforge.transfer.transaction.SnapshotJournal: not the game, only the members the mod calls.
package net.neoforged.neoforge.transfer.transaction;


public abstract class SnapshotJournal<T> {
    public SnapshotJournal() {}
    protected T createSnapshot() { throw new UnsupportedOperationException("stand-in: createSnapshot"); }
    protected void onRootCommit(T p0) {}
    protected void revertToSnapshot(T p0) {}
    public void updateSnapshots(TransactionContext p0) {}
}
