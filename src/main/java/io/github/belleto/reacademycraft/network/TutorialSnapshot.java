/*
 * Wraps a list of tutorial names in the same bounds and wire layout as TerminalSnapshot's app
 * list: at most 32 names of at most 32 characters, sent as a var-int count and then the names.
 */
package io.github.belleto.reacademycraft.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** The tutorials the player has unlocked, by name; each terminal app unlocks the one named after it. */
public record TutorialSnapshot(List<String> tutorials) implements AcademyPayload {
    public TutorialSnapshot {
        tutorials = TerminalSnapshot.names(tutorials);
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        TerminalSnapshot.write(b, tutorials);
    }

    public static TutorialSnapshot decode(FriendlyByteBuf b) {
        return new TutorialSnapshot(TerminalSnapshot.read(b));
    }
}
