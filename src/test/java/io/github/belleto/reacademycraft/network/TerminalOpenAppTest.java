/*
 * Checks when the server answers a TerminalOpenApp request by opening the skill-tree viewer. An
 * app opens only if the terminal is installed, the app is skill_tree and enabled, and no menu
 * other than the inventory is open. Otherwise containerMenu stays the inventory menu. The viewer
 * opened this way is a read-only DeveloperMenu, and the constructor refuses an empty name or a
 * name of 33 characters.
 */
package io.github.belleto.reacademycraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.client.ClientTerminal;
import io.github.belleto.reacademycraft.develop.DeveloperMenu;
import io.github.belleto.reacademycraft.terminal.TerminalApps;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;

class TerminalOpenAppTest {
    @Test
    void skillTreeAppOpensTheDeveloperViewer() {
        ServerPlayer player = TestGame.learned("electromaster", 2);
        // No terminal yet: the server opens nothing.
        ClientPacketDistributor.sendToServer(new TerminalOpenApp("skill_tree"));
        assertSame(player.inventoryMenu, player.containerMenu);

        TestGame.host().line("academy terminal install");
        // Opening through ClientTerminal goes the same way as a direct request, now that a
        // terminal is installed.
        ClientTerminal.open(TerminalApps.byName("skill_tree"));
        AbstractContainerMenu open = player.containerMenu;
        assertTrue(open instanceof DeveloperMenu menu && menu.isViewer());
        // The viewer changes nothing: a category start from it gets no answer.
        assertEquals(0, TestGame.payloads(DevelopFactorPlan.class, () -> AcademyNetwork.sendToServer(
                new DevelopCategoryStart(open.containerId, DeveloperMenu.ACQUIRE, null))).size());
        // The player still has the ability, so nothing the viewer received changed the data.
        assertTrue(TestGame.data(player).hasAbility());
    }

    @Test
    void onlyAnInstalledSkillTreeWithNoOtherMenuOpens() {
        ServerPlayer player = TestGame.learned("electromaster", 2);
        TestGame.host().line("academy terminal install");
        // An app that is not skill_tree and an unknown name both leave the inventory menu open.
        ClientPacketDistributor.sendToServer(new TerminalOpenApp("wireless"));
        ClientPacketDistributor.sendToServer(new TerminalOpenApp("no_such_app"));
        assertSame(player.inventoryMenu, player.containerMenu);

        ClientPacketDistributor.sendToServer(new TerminalOpenApp("skill_tree"));
        AbstractContainerMenu first = player.containerMenu;
        // A second request while the viewer is open keeps the same menu and does not reopen it.
        ClientPacketDistributor.sendToServer(new TerminalOpenApp("skill_tree"));
        assertSame(first, player.containerMenu);

        player.closeContainer();
        // With skill_tree turned off in the terminal settings, the open request is refused even
        // with no menu open.
        ClientPacketDistributor.sendToServer(new TerminalSetting("skill_tree", false));
        ClientPacketDistributor.sendToServer(new TerminalOpenApp("skill_tree"));
        assertSame(player.inventoryMenu, player.containerMenu);

        assertThrows(IllegalArgumentException.class, () -> new TerminalOpenApp(""));
        assertThrows(IllegalArgumentException.class, () -> new TerminalOpenApp("x".repeat(33)));
    }
}
