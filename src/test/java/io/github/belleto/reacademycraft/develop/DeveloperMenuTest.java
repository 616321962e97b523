/*
 * Tests the ability developer end to end from the server side. Right-clicking a developer sends
 * the client factor plans. The client's develop button returns a category start carrying the plan
 * it saw, and the server then acquires or changes the category, charges energy and syncs the
 * result. A plan that no longer matches the server's is refused and answered with a current one.
 * Add-on skills are learned at an open developer, and direct grants report LearnResult values. The
 * developer screen shows its linked node's name. Every test builds at DEV and NODE, which
 * clearTheLab clears after each run.
 */
package io.github.belleto.reacademycraft.develop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.ability.AddonLearning;
import io.github.belleto.reacademycraft.api.AbilityId;
import io.github.belleto.reacademycraft.api.LearnResult;
import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.client.DeveloperScreen;
import io.github.belleto.reacademycraft.config.AddonSkillConfig;
import io.github.belleto.reacademycraft.energy.WirelessNetworks;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.AcademyNetwork;
import io.github.belleto.reacademycraft.network.DevelopAddonAvailability;
import io.github.belleto.reacademycraft.network.DevelopAddonSkill;
import io.github.belleto.reacademycraft.network.DevelopCategoryStart;
import io.github.belleto.reacademycraft.network.DevelopFactorPlan;
import io.github.belleto.reacademycraft.network.DeveloperNode;
import io.github.belleto.reacademycraft.network.WirelessConfig;
import io.github.belleto.reacademycraft.skill.GenericSkills;
import io.github.belleto.reacademycraft.skill.PassiveSkillDisplay;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.skill.SkillStatusLines;
import io.github.belleto.reacademycraft.world.AcademyCapabilities;
import io.github.belleto.reacademycraft.world.AcademyContent;
import io.github.belleto.reacademycraft.world.MaterialContent;
import io.github.belleto.reacademycraft.world.block.entity.WirelessNodeBlockEntity;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.energy.IEnergyStorage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DeveloperMenuTest {
    /**
     * Fixed developer position; each test places its developer here.
     */
    private static final BlockPos DEV = new BlockPos(3, 64, -5);
    /**
     * Three blocks east of DEV, for the wireless node.
     */
    private static final BlockPos NODE = DEV.offset(3, 0, 0);
    private static final Identifier FOCUS = Identifier.fromNamespaceAndPath("testaddon", "focus");
    /** Level 3, needs FOCUS. */
    private static final Identifier SURGE = Identifier.fromNamespaceAndPath("testaddon", "surge");

    @AfterEach
    void clearTheLab() {
        ServerLevel level = TestGame.host().server.overworld();
        WirelessNetworks.of(level).unlink(DEV);
        level.removeBlock(DEV, false);
        level.removeBlock(NODE, false);
    }

    /** A normal developer at DEV holding {@code fe}. */
    private static IEnergyStorage developer(int fe) {
        // Places a developer and fills it through its energy capability; simulate false stores the
        // energy.
        IEnergyStorage store = AcademyCapabilities.energy(TestGame.place(DEV, "developer_normal"), null);
        store.receiveEnergy(fe, false);
        return store;
    }

    /** Right-clicks the developer; returns the factor plans the client got. */
    private static List<DevelopFactorPlan> open(ServerPlayer player) {
        ServerLevel level = player.level();
        // Uses the block on its top face at the centre, as a right click would, and collects the
        // plans sent meanwhile.
        return TestGame.payloads(DevelopFactorPlan.class, () -> level.getBlockState(DEV).useWithoutItem(level, player,
                new BlockHitResult(Vec3.atCenterOf(DEV), Direction.UP, DEV, false)));
    }

    /** The client's develop button: the last reply to a category start (a null plan only asks for one). */
    private static DevelopFactorPlan start(int action, FactorPlan expected) {
        // Takes the client player's open menu id, so the server ties the request to the menu
        // opened by open().
        int menu = TestGame.host().player.containerMenu.containerId;
        return TestGame.payloads(DevelopFactorPlan.class,
                () -> AcademyNetwork.sendToServer(new DevelopCategoryStart(menu, action, expected))).getLast();
    }

    private static ItemStack factor(String category, int count) {
        // Factor items are registered as factor_<category>.
        return new ItemStack(MaterialContent.item("factor_" + category), count);
    }

    @Test
    void acquireAtRandomThenChangeByFactorItem() {
        ServerPlayer player = TestGame.fresh();
        IEnergyStorage store = developer(50_000);
        FactorPlan plan = open(player).getLast().plan();
        // The five built-in categories; the add-on's is not acquired at random.
        assertEquals(new FactorPlan(DeveloperMenu.ACQUIRE, FactorPlan.Mode.RANDOM, 5, null, null, 0, 0), plan);
        // Sending back the plan the server offered lets the acquisition start.
        start(DeveloperMenu.ACQUIRE, plan);
        PlayerAbilityData data = TestGame.data(player);
        Identifier first = data.getAbility();
        assertEquals("academy", first.getNamespace());
        assertEquals(1, data.getLevel());
        // Acquiring charges 10,000 FE: 50,000 down to 40,000.
        assertEquals(40_000, store.getEnergyStored());
        // The client capability already shows the new category.
        assertEquals(first, AbilityCapabilities.of(TestGame.host().client.player).orElseThrow().getAbility());

        // A category other than the acquired one, so the factor item means a real change.
        String other = first.getPath().equals("teleporter") ? "vecmanip" : "teleporter";
        ItemStack item = factor(other, 2);
        // Slot 9 is past the hotbar in the main inventory, so the plan reports Place.INVENTORY.
        player.getInventory().setItem(9, item);
        FactorPlan change = start(DeveloperMenu.CHANGE, null).plan();
        assertEquals(new FactorPlan(DeveloperMenu.CHANGE, FactorPlan.Mode.FACTOR, 0, TestGame.academy(other),
                FactorSearch.Place.INVENTORY, 0, 1), change);
        start(DeveloperMenu.CHANGE, change);
        assertEquals(TestGame.academy(other), data.getAbility());
        // One of the two factors is used up, and another 10,000 FE is charged, leaving 30,000.
        assertEquals(1, item.getCount());
        assertEquals(30_000, store.getEnergyStored());
    }

    @Test
    void plansThatCannotStartAreRefused() {
        ServerPlayer player = TestGame.learned("electromaster", 2);
        IEnergyStorage store = developer(50_000);
        player.getInventory().setItem(0, factor("electromaster", 1));
        FactorPlan same = open(player).getLast().plan();
        // A factor of the player's current category gives SAME_ONLY, which cannot start.
        assertEquals(FactorPlan.Mode.SAME_ONLY, same.mode());
        assertTrue(start(DeveloperMenu.CHANGE, same).refused());
        // Acquiring needs a player without a category.
        assertEquals(FactorPlan.Mode.NO_CANDIDATE, start(DeveloperMenu.ACQUIRE, null).plan().mode());

        player.getInventory().setItem(0, factor("meltdowner", 1));
        FactorPlan held = start(DeveloperMenu.CHANGE, null).plan();
        // A factor in slot 0, the selected slot, counts as the main hand.
        assertEquals(FactorSearch.Place.MAIN_HAND, held.place());
        player.getInventory().setItem(0, ItemStack.EMPTY);
        // With the item gone the held plan is stale. The server refuses it and replies with the
        // current plan.
        DevelopFactorPlan stale = start(DeveloperMenu.CHANGE, held);
        assertTrue(stale.refused());
        // The current category is no random candidate.
        assertEquals(new FactorPlan(DeveloperMenu.CHANGE, FactorPlan.Mode.RANDOM, 4, null, null, 0, 2), stale.plan());

        // 5,000 FE left is too little for a change, so even a current plan is refused, nothing
        // changes and nothing is charged.
        store.extractEnergy(45_000, false);
        assertTrue(start(DeveloperMenu.CHANGE, stale.plan()).refused());
        assertEquals(TestGame.academy("electromaster"), TestGame.data(player).getAbility());
        assertEquals(5_000, store.getEnergyStored());

        // Search order: main hand, offhand, hotbar, inventory.
        player.getInventory().setItem(3, factor("teleporter", 1));
        // The offhand item wins over the hotbar item in slot 3.
        player.getInventory().setItem(Inventory.SLOT_OFFHAND, factor("vecmanip", 1));
        assertEquals(FactorSearch.Place.OFF_HAND, start(DeveloperMenu.CHANGE, null).plan().place());

        // The constructors check their fields: a start whose action differs from its plan's action
        // throws.
        assertThrows(IllegalArgumentException.class, () -> new DevelopCategoryStart(1, DeveloperMenu.ACQUIRE, stale.plan()));
        assertThrows(IllegalArgumentException.class, () -> new FactorPlan(0, FactorPlan.Mode.FACTOR, 0,
                TestGame.academy("meltdowner"), FactorSearch.Place.OFF_HAND, 1, 0));
        // Action 7 is rejected for a RANDOM plan.
        assertThrows(IllegalArgumentException.class, () -> new FactorPlan(7, FactorPlan.Mode.RANDOM, 1, null, null, 0, 0));
    }

    @Test
    void portableDeveloperRunsOnItsOwnChargeWhileHeld() {
        ServerPlayer player = TestGame.fresh();
        ItemStack portable = new ItemStack(AcademyContent.DEVELOPER_PORTABLE.get());
        // The portable developer keeps its charge on the item stack itself.
        IEnergyStorage charge = AcademyCapabilities.energy(portable);
        charge.receiveEnergy(25_000, false);
        // Placed in the selected hotbar slot, so using it with MAIN_HAND opens the menu.
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), portable);
        FactorPlan plan = TestGame.payloads(DevelopFactorPlan.class,
                () -> portable.use(player.level(), player, InteractionHand.MAIN_HAND)).getLast().plan();
        start(DeveloperMenu.ACQUIRE, plan);
        assertTrue(TestGame.data(player).hasAbility());
        // Acquiring charges the item 10,000 FE: 25,000 down to 15,000.
        assertEquals(15_000, charge.getEnergyStored());
        // Put away, it no longer develops.
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), ItemStack.EMPTY);
        player.getInventory().setItem(12, portable);
        // Moved to slot 12, the portable gets no plan back, and its charge stays at 15,000.
        assertEquals(0, TestGame.payloads(DevelopFactorPlan.class, () -> AcademyNetwork.sendToServer(
                new DevelopCategoryStart(player.containerMenu.containerId, DeveloperMenu.CHANGE, null))).size());
        assertEquals(15_000, charge.getEnergyStored());
    }

    @Test
    void addonSkillLearnedAtDeveloper() {
        ServerPlayer player = TestGame.fresh();
        PlayerAbilityData data = TestGame.data(player);
        // Gives the player the add-on category at level 2 directly.
        data.setAbility(player, Identifier.fromNamespaceAndPath("testaddon", "psi"));
        data.setLevel(2);
        IEnergyStorage store = developer(50_000);
        // The availability list sent while the developer opens; FOCUS is offered and SURGE is not
        // yet.
        List<Identifier> open = TestGame.payloads(DevelopAddonAvailability.class, () -> open(player)).getLast().skills();
        assertTrue(open.contains(FOCUS) && !open.contains(SURGE), open::toString);

        List<DevelopAddonAvailability> after = TestGame.payloads(DevelopAddonAvailability.class,
                () -> AcademyNetwork.sendToServer(new DevelopAddonSkill(FOCUS)));
        assertTrue(data.hasLearned(FOCUS));
        assertTrue(AbilityCapabilities.of(TestGame.host().client.player).orElseThrow().hasLearned(FOCUS));
        // Learning FOCUS costs 5,000 FE here.
        assertEquals(45_000, store.getEnergyStored());
        assertFalse(after.getLast().skills().contains(FOCUS));
        // With its prerequisite learned, the level-3 skill is open and raises the player's level as a built-in does.
        assertTrue(after.getLast().skills().contains(SURGE));
        AcademyNetwork.sendToServer(new DevelopAddonSkill(SURGE));
        assertTrue(data.hasLearned(SURGE));
        assertEquals(3, data.getLevel());
    }

    @Test
    void addonLearningRefusals() {
        ServerPlayer player = TestGame.fresh();
        AbilityId focus = TestGame.ADDON_SKILL;
        // Refusals: a player without the add-on category, a built-in id, and an unknown add-on
        // skill.
        assertEquals(LearnResult.REFUSED_CATEGORY, AddonLearning.grant(player, focus));
        assertEquals(LearnResult.REFUSED_BUILT_IN, AddonLearning.grant(player, AbilityId.parse("academy:arc_gen")));
        assertEquals(LearnResult.REFUSED_UNKNOWN, AddonLearning.grant(player, new AbilityId("testaddon", "nothing")));
        TestGame.data(player).setAbility(player, Identifier.fromNamespaceAndPath("testaddon", "psi"));
        // Turns the skill's enabled flag off to get REFUSED_DISABLED; it is turned back on in
        // finally.
        var enabled = AddonSkillConfig.values(FOCUS).enabled();
        enabled.set(false);
        try {
            assertEquals(LearnResult.REFUSED_DISABLED, AddonLearning.grant(player, focus));
        } finally {
            enabled.set(true);
        }
        assertEquals(LearnResult.LEARNED, AddonLearning.grant(player, focus));
        assertEquals(LearnResult.ALREADY_LEARNED, AddonLearning.grant(player, focus));
        // Without an open developer the request does nothing.
        assertFalse(new DevelopAddonSkill(FOCUS).handle(player));
    }

    @Test
    void developerShowsItsLinkedNodeName() {
        ServerPlayer player = TestGame.learned("electromaster", 1);
        // An unpowered developer is enough to read its node name.
        developer(0);
        ((WirelessNodeBlockEntity) TestGame.place(NODE, "wireless_node")).rename("Lab node");
        ServerLevel level = player.level();
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(DEV), Direction.UP, DEV, false);
        assertEquals("", TestGame.payloads(DeveloperNode.class,
                () -> level.getBlockState(DEV).useWithoutItem(level, player, hit)).getLast().name());
        player.closeContainer();
        // After the menu is closed, the client's wireless config links DEV to NODE.
        ClientPacketDistributor.sendToServer(new WirelessConfig(DEV, NODE, ""));
        DeveloperNode shown = TestGame.payloads(DeveloperNode.class,
                () -> level.getBlockState(DEV).useWithoutItem(level, player, hit)).getLast();
        // The reply carries the open menu id, the developer position and the node's name.
        assertEquals(new DeveloperNode(player.containerMenu.containerId, DEV, "Lab node"), shown);
        // The client's screen for the open menu, as a frame draws it.
        DeveloperScreen screen = new DeveloperScreen((DeveloperMenu) player.containerMenu,
                TestGame.host().client.player.getInventory(), Component.literal("Developer"));
        TestGame.host().client.gui.setScreen(screen);
        // Draws one frame of the screen with that state.
        screen.extractRenderState(new GuiGraphicsExtractor(), 0, 0, 0F);
    }

    @Test
    void skillStatusFromTheSyncedData() {
        ServerPlayer player = TestGame.learned("electromaster", 3, "arc_gen", "brain_course");
        TestGame.data(player).addProficiency(TestGame.academy("arc_gen"), 0.5F);
        AbilitySyncEvents.sync(player, true);
        PlayerAbilityData client = AbilityCapabilities.of(TestGame.host().client.player).orElseThrow();
        // Status lines are built from the client's synced copy.
        List<String> lines = SkillStatusLines.of(client, null);
        // Each skill name is padded to 30 columns; arc_gen's 0.5 proficiency shows as 50.0%.
        assertTrue(lines.contains(String.format("%-30s50.0%%", "arc_gen")), lines::toString);
        assertTrue(lines.contains(String.format("%-30s[not learned]", "charging")));
        // A learned course lists its effect instead of a percentage.
        assertTrue(lines.contains(String.format("%-30slearned: CP regen +50/s*", "brain_course")));
        assertTrue(lines.contains("Courses: 1 -> CP regen +50/s*, wait tier brain_course"));
        // A learned course fills its ring to 1, while arc_gen's ring follows its 0.5 proficiency.
        assertEquals(1F, PassiveSkillDisplay.ring(client, GenericSkills.BRAIN, null));
        assertEquals(0.5F, PassiveSkillDisplay.ring(client, TestGame.academy("arc_gen"), null), 1e-6);
        assertEquals("academy.developer.ui.course_learned", PassiveSkillDisplay.line(client, GenericSkills.BRAIN, null).key());
    }
}
