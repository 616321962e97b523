// Stand-in for the game's SyncedDataHolder (not the game): what owns a SynchedEntityData and hears its changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
