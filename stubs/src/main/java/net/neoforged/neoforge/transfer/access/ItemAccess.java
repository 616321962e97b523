// Stand-in for the loader's ItemAccess (not the loader): a place holding some items (a stack) whose item resource
// can be exchanged inside a transaction, as item-bound energy handlers do when their stored amount changes.
package net.neoforged.neoforge.transfer.access;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface ItemAccess {
    ItemResource getResource();

    int getAmount();

    /** Replaces {@code amount} of the held items with {@code newResource}; returns how many were exchanged. */
    int exchange(ItemResource newResource, int amount, TransactionContext transaction);

    /** Access to a stack itself; an exchange must cover the whole stack and lands on it when the root commits. */
    static ItemAccess forStack(ItemStack stack) {
        final class StackAccess extends SnapshotJournal<ItemResource> implements ItemAccess {
            private ItemResource pending;

            @Override
            public ItemResource getResource() { return pending != null ? pending : ItemResource.of(stack); }

            @Override
            public int getAmount() { return stack.getCount(); }

            @Override
            public int exchange(ItemResource newResource, int amount, TransactionContext transaction) {
                int count = stack.getCount();
                // A stack in place can change components but not its item or split.
                if (count == 0 || amount < count || newResource.getItem() != stack.getItem()) return 0;
                updateSnapshots(transaction);
                pending = newResource;
                return count;
            }

            @Override
            protected ItemResource createSnapshot() { return pending; }

            @Override
            protected void revertToSnapshot(ItemResource snapshot) { pending = snapshot; }

            @Override
            protected void onRootCommit(ItemResource original) {
                if (pending == null) return;
                ItemStack next = pending.toStack(stack.getCount());
                pending = null;
                for (var type : stack.getComponents().keySet())
                    if (!next.has(type)) stack.remove(type);
                stack.applyComponents(next.getComponents());
            }
        }
        return new StackAccess();
    }
}
