/*
 * Runs the interferer's whitelist editor on both sides. On the server the menu holds the block
 * entity, and open sends the current list once the menu has an id. setWhitelist then normalises
 * incoming names, stores them, reads back what the block entity keeps and echoes that to the
 * client. The client copy has no block entity: its list starts empty and is replaced whenever a
 * sync arrives. The menu has no slots, so a quick move always yields an empty stack.
 */
package io.github.belleto.reacademycraft.world.menu;

import io.github.belleto.reacademycraft.network.InterfererWhitelistSync;
import io.github.belleto.reacademycraft.world.AcademyContent;
import io.github.belleto.reacademycraft.world.block.entity.AbilityInterfererBlockEntity;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The interferer's whitelist editor. The server copy writes through to its block entity; the client
 * copy only mirrors the list, which arrives as {@link InterfererWhitelistSync} after opening and after
 * every edit.
 */
public final class AbilityInterfererMenu extends AbstractContainerMenu {
    /**
     * This is the reach in blocks from the block's centre. stillValid compares squared distances,
     * so the limit there is 64.
     */
    private static final double REACH = 8.0;

    /** Null on the client. */
    @Nullable
    private final AbilityInterfererBlockEntity interferer;
    private List<String> whitelist;

    /** The client's copy. */
    public AbilityInterfererMenu(int containerId) {
        this(containerId, null);
    }

    private AbilityInterfererMenu(int containerId, @Nullable AbilityInterfererBlockEntity interferer) {
        super(AcademyContent.INTERFERER_MENU.get(), containerId);
        this.interferer = interferer;
        // The server copy starts from the block entity's list, so whitelist() is meaningful before
        // any edit. The client copy starts from an empty immutable list.
        this.whitelist = interferer == null ? List.of() : interferer.getWhitelist();
    }

    public static void open(ServerPlayer player, AbilityInterfererBlockEntity interferer) {
        // The extra-data writer is empty, so opening carries no list. The list follows in a
        // separate sync only when openMenu reports a container id, meaning the menu really opened.
        player.openMenu(new SimpleMenuProvider((id, inventory, owner) -> new AbilityInterfererMenu(id, interferer),
                        Component.translatable("block.academy.ability_interferer")),
                (Consumer<RegistryFriendlyByteBuf>) extra -> {})
                .ifPresent(id -> InterfererWhitelistSync.send(player, id, interferer.getWhitelist()));
    }

    public List<String> whitelist() {
        return whitelist;
    }

    /** Server: replaces the interferer's whitelist (names trimmed, blanks and repeats dropped) and echoes it back. */
    public void setWhitelist(ServerPlayer player, List<String> names) {
        // A request is ignored without an answer when it arrives on a client copy, when the player
        // has moved out of reach, or when the block entity has been removed.
        if (interferer == null || !stillValid(player)) return;
        // Names are stripped, blanks dropped and repeats removed in first-seen order. For example,
        // [" x", "", "x", "y "] becomes [x, y].
        interferer.setWhitelist(names.stream().map(String::strip).filter(name -> !name.isEmpty()).distinct().toList());
        // The list is read back instead of reusing the filtered one, so the client is sent exactly
        // what the block entity holds.
        whitelist = interferer.getWhitelist();
        InterfererWhitelistSync.send(player, containerId, whitelist);
    }

    /** Client: the list the server holds now. */
    public void acceptWhitelist(List<String> names) {
        // List.copyOf takes an immutable snapshot, so later changes to the received list cannot
        // reach the menu.
        whitelist = List.copyOf(names);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // && binds tighter than ||, so the client copy is always valid. On the server, the menu
        // stays open only while the block entity is present and the player is within REACH of the
        // block's centre.
        return interferer == null || !interferer.isRemoved()
                && player.distanceToSqr(Vec3.atCenterOf(interferer.getBlockPos())) <= REACH * REACH;
    }
}
