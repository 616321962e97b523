// Stand-in for the game's NbtAccounter (not the game): a byte budget for reading NBT, so a hostile stream can't exhaust memory.
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;
    private long usage;

    public NbtAccounter(long quota) { this.quota = quota; }

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE); }
    public static NbtAccounter create(long quota) { return new NbtAccounter(quota); }

    public void accountBytes(long bytes) {
        usage += bytes;
        // Going over the quota throws IllegalArgumentException here, whereas the game throws its
        // own NbtAccounterException.
        if (usage > quota) throw new IllegalArgumentException("NBT tag too big: " + usage + " bytes, limit " + quota);
    }
}
