package io.github.belleto.reacademycraft.network;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/** Tracks setting edits sent to the server that have not been answered yet. */
public final class PendingSettingEdits {

    public static final int TIMEOUT_TICKS = 40;
    private final Map<Identifier, Long> sentAt = new HashMap<>();

    /** Sending an edit supersedes an older outstanding edit for the same setting. */
    public void sent(Identifier setting, long tick) {
        // Only the newest send time per setting is kept.
        sentAt.put(setting, tick);
    }

    /** Clears all outstanding edits once the server answers. */
    public void answered() {
        // One answer clears every setting, not just the one it belongs to.
        sentAt.clear();
    }

    /** @return true when at least one outstanding edit timed out. */
    public boolean expire(long tick) {
        // An edit sent at tick 100 expires at tick 140 or later; all expired entries are removed
        // in one pass.
        return sentAt.values().removeIf(sent -> tick - sent >= TIMEOUT_TICKS);
    }

    public boolean isEmpty() {
        return sentAt.isEmpty();
    }

    public boolean contains(Identifier setting) {
        return sentAt.containsKey(setting);
    }

    public Set<Identifier> settings() {
        // Returns a snapshot, so callers cannot change the tracked set.
        return Set.copyOf(sentAt.keySet());
    }
}
