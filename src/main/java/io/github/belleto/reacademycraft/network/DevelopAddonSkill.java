/*
 * Client request to start developing one add-on skill, sent as its identifier string. On the
 * server, handle passes the skill to the player's open DeveloperMenu and returns false when there
 * is no player or another menu is open.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.develop.DeveloperMenu;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public record DevelopAddonSkill(Identifier skill) implements AcademyPayload {
    private static final int MAX_ID = 256;

    /**
     * Identifiers longer than MAX_ID characters are refused here, so encode never hits the
     * writeUtf length limit.
     */
    public DevelopAddonSkill {
        if (skill == null || skill.toString().length() > MAX_ID) {
            throw new IllegalArgumentException("Invalid skill");
        }
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeUtf(skill.toString(), MAX_ID);
    }

    public static DevelopAddonSkill decode(FriendlyByteBuf b) {
        @Nullable Identifier id = Identifier.tryParse(b.readUtf(MAX_ID));
        if (id == null) throw new IllegalArgumentException("Invalid skill identifier");
        return new DevelopAddonSkill(id);
    }

    public boolean handle(@Nullable ServerPlayer player) {
        return player != null
                && player.containerMenu instanceof DeveloperMenu developer
                && developer.startAddon(player, skill);
    }
}
