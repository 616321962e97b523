/*
 * Signal packet with no fields: encode writes nothing and decode reads nothing, so the packet's
 * type is the whole message.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;

/** Tells the client its terminal was just installed, so it plays the install effect. Carries nothing. */
public record TerminalInstalled() implements AcademyPayload {
    @Override
    public void encode(FriendlyByteBuf b) {
    }

    public static TerminalInstalled decode(FriendlyByteBuf b) {
        return new TerminalInstalled();
    }
}
