/*
 * Asks the server to learn a skill through the client's open developer menu. The id travels as a
 * string of at most 256 characters and is parsed back on decode.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.develop.DeveloperMenu;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Asks the open developer menu to learn a built-in skill; add-on skills go as {@link DevelopAddonSkill}. */
public record DevelopSkill(int menu, Identifier skill) implements AcademyPayload {
    private static final int MAX_ID = 256;

    public DevelopSkill {
        // encode uses the same limit for writeUtf, so any id accepted here can also be written.
        if (skill == null || skill.toString().length() > MAX_ID) {
            throw new IllegalArgumentException("Invalid skill");
        }
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(menu);
        b.writeUtf(skill.toString(), MAX_ID);
    }

    public static DevelopSkill decode(FriendlyByteBuf b) {
        int menu = b.readVarInt();
        @Nullable Identifier id = Identifier.tryParse(b.readUtf(MAX_ID));
        // tryParse gives null for a malformed id. Throwing here rejects the packet instead of
        // building one with no skill.
        if (id == null) throw new IllegalArgumentException("Invalid skill identifier");
        return new DevelopSkill(menu, id);
    }

    public boolean handle(@Nullable ServerPlayer player) {
        // learn runs only when the player's open menu is a developer menu with the same container
        // id, so a packet aimed at a menu that has since closed returns false.
        return player != null
                && player.containerMenu instanceof DeveloperMenu developer
                && developer.containerId == menu
                && developer.learn(player, skill);
    }
}
