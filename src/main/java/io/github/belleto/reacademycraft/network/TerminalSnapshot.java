/*
 * Sends the terminal's installed flag and its app list, and holds the shared rules for name lists.
 * names validates and freezes a list, write puts a var-int count followed by the names, and read
 * checks the count before reading any name. TutorialSnapshot reuses the same three helpers.
 */
package io.github.belleto.reacademycraft.network;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Whether the player has the terminal, and the names of the apps on it in list order. */
public record TerminalSnapshot(boolean installed, List<String> apps) implements AcademyPayload {
    public TerminalSnapshot {
        // Every path, decode included, ends here, so a stored snapshot always holds an
        // unmodifiable list within the bounds.
        apps = names(apps);
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeBoolean(installed);
        write(b, apps);
    }

    public static TerminalSnapshot decode(FriendlyByteBuf b) {
        return new TerminalSnapshot(b.readBoolean(), read(b));
    }

    /** At most 32 names of at most 32 characters, the bounds of app names (see TerminalOpenApp). */
    static List<String> names(List<String> names) {
        if (names.size() > 32) throw new IllegalArgumentException("Too many names");
        for (String name : names) {
            if (name.length() > 32) throw new IllegalArgumentException("Name too long");
        }
        // List.copyOf also rejects null entries with a NullPointerException and detaches the
        // record from the caller's list.
        return List.copyOf(names);
    }

    static void write(FriendlyByteBuf b, List<String> names) {
        b.writeVarInt(names.size());
        for (String name : names) b.writeUtf(name, 32);
    }

    static List<String> read(FriendlyByteBuf b) {
        int count = b.readVarInt();
        // Bounded before the list is allocated.
        if (count < 0 || count > 32) throw new DecoderException("Too many names");
        List<String> names = new ArrayList<>(count);
        for (int i = 0; i < count; i++) names.add(b.readUtf(32));
        return names;
    }
}
