// Stand-in for the game/loader type net.neoforged.neoforge.transfer.transaction.TransactionContext: not the game, only the members the mod calls.
package net.neoforged.neoforge.transfer.transaction;


public interface TransactionContext {
}
