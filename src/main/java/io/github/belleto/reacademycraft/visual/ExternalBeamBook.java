/*
 * Tracks external beams per owner string, with three pieces of state for each owner: the live
 * beams keyed by effect id, the ids ended recently together with the tick until which they stay
 * blocked, and a tally of each BeamResult handed out. offer admits a beam. retire, end, clear and
 * clearIf move ids from live into blocked with an expiry of now + RECENT_TICKS. advance moves the
 * tick forward and frees expired ids. Only offer and refuse create an owner entry; the queries
 * treat an unknown owner as empty.
 */
package io.github.belleto.reacademycraft.visual;

import io.github.belleto.reacademycraft.api.client.BeamResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Exclusively owns active and recently-ended external beams.
 */
public final class ExternalBeamBook<T> {
    /** Ticks after disappearance during which an ended identifier cannot be reused. */
    public static final int RECENT_TICKS = 200;

    /**
     * The active map keeps insertion order, so owned() lists an owner's beams in admission order;
     * counts is indexed by BeamResult ordinal and so has one slot per enum constant.
     */
    private static final class Owner<T> {
        final Map<Long, T> active = new LinkedHashMap<>();
        final Map<Long, Long> recent = new HashMap<>();
        final long[] counts = new long[BeamResult.values().length];
    }

    /**
     * A HashMap, so all() and totalActive() visit owners in no defined order.
     */
    private final Map<String, Owner<T>> owners = new HashMap<>();
    private long now;

    /**
     * For example, an id ended at tick 10 is blocked until 210; the advance that reaches tick 210
     * removes it because until <= now, and offer then accepts it again.
     */
    public void advance() {
        now++;
        for (Owner<T> owner : owners.values()) {
            owner.recent.values().removeIf(until -> until <= now);
        }
    }

    public long now() { return now; }

    /**
     * Records a refusal that was decided elsewhere, and creates the owner's entry if it is absent.
     */
    public void refuse(String ownerModId, BeamResult result) {
        owner(ownerModId).counts[result.ordinal()]++;
    }

    public BeamResult offer(String ownerModId, long effectId, int limit, Supplier<T> make) {
        Owner<T> owner = owner(ownerModId);
        BeamResult result;
        // The duplicate check runs before the limit check, so a repeated id reports DUPLICATE even
        // when the owner is full; make is called only on acceptance.
        if (owner.active.containsKey(effectId) || owner.recent.containsKey(effectId)) {
            result = BeamResult.DUPLICATE;
        } else if (owner.active.size() >= limit) {
            result = BeamResult.FULL;
        } else {
            owner.active.put(effectId, make.get());
            result = BeamResult.ACCEPTED;
        }
        owner.counts[result.ordinal()]++;
        return result;
    }

    /**
     * Applies the predicate to every owner's live beams and returns the total moved into the
     * blocked set.
     */
    public int retire(Predicate<T> finished) {
        int removed = 0;
        for (Owner<T> owner : owners.values()) {
            Iterator<Map.Entry<Long, T>> it = owner.active.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Long, T> entry = it.next();
                if (finished.test(entry.getValue())) {
                    owner.recent.put(entry.getKey(), now + RECENT_TICKS);
                    it.remove();
                    removed++;
                }
            }
        }
        return removed;
    }

    public boolean end(String ownerModId, long effectId) {
        Owner<T> owner = owners.get(ownerModId);
        // Returns false for an unknown owner or an id that is not live; an id that is already
        // blocked keeps its existing expiry.
        if (owner == null || owner.active.remove(effectId) == null) return false;
        owner.recent.put(effectId, now + RECENT_TICKS);
        return true;
    }

    public int clear(String ownerModId) {
        Owner<T> owner = owners.get(ownerModId);
        if (owner == null) return 0;
        int n = owner.active.size();
        // The ids are blocked before the map is emptied, because afterwards they are gone.
        for (Long id : owner.active.keySet()) owner.recent.put(id, now + RECENT_TICKS);
        owner.active.clear();
        return n;
    }

    public int clearIf(String ownerModId, Predicate<T> remove) {
        Owner<T> owner = owners.get(ownerModId);
        if (owner == null) return 0;
        int removed = 0;
        Iterator<Map.Entry<Long, T>> it = owner.active.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, T> entry = it.next();
            if (remove.test(entry.getValue())) {
                owner.recent.put(entry.getKey(), now + RECENT_TICKS);
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * Empties live and blocked maps but keeps owners, counters and the tick, so every id becomes
     * reusable at once.
     */
    public void cancelAll() {
        for (Owner<T> owner : owners.values()) {
            owner.active.clear();
            owner.recent.clear();
        }
    }

    /**
     * Unlike cancelAll, this also drops the counters and restarts the tick at zero.
     */
    public void reset() { owners.clear(); now = 0; }

    public int active(String ownerModId) {
        Owner<T> owner = owners.get(ownerModId);
        return owner == null ? 0 : owner.active.size();
    }

    public int totalActive() {
        return owners.values().stream().mapToInt(owner -> owner.active.size()).sum();
    }

    public long count(String ownerModId, BeamResult result) {
        Owner<T> owner = owners.get(ownerModId);
        return owner == null ? 0L : owner.counts[result.ordinal()];
    }

    public T get(String ownerModId, long effectId) {
        Owner<T> owner = owners.get(ownerModId);
        return owner == null ? null : owner.active.get(effectId);
    }

    public List<T> owned(String ownerModId) {
        Owner<T> owner = owners.get(ownerModId);
        // Returns a copy, so callers can iterate it while the book changes; an unknown owner gets
        // an immutable empty list.
        return owner == null ? List.of() : new ArrayList<>(owner.active.values());
    }

    public List<T> all() {
        ArrayList<T> out = new ArrayList<>();
        for (Owner<T> owner : owners.values()) out.addAll(owner.active.values());
        return out;
    }

    private Owner<T> owner(String ownerModId) {
        return owners.computeIfAbsent(ownerModId, ignored -> new Owner<>());
    }
}
