/*
 * A server-side menu that turns a developer's FE into category and skill changes for the player
 * using it. The open methods build one menu per container id, each with an energy supplier and a
 * validity test that fit the block or the portable stack. Once the menu opens, the server sends
 * the current factor plan and the add-on skills the player can learn. Each action then re-checks
 * access through data(), simulates its FE cost, applies the change, pays, and syncs the player's
 * ability data. The viewer and the client copy have no store and get no data, so they never change
 * anything.
 */
package io.github.belleto.reacademycraft.develop;

import io.github.belleto.reacademycraft.ability.AbilityRegistry;
import io.github.belleto.reacademycraft.ability.AddonLearning;
import io.github.belleto.reacademycraft.ability.RegistryViews;
import io.github.belleto.reacademycraft.api.CategoryDefinition;
import io.github.belleto.reacademycraft.api.LearnResult;
import io.github.belleto.reacademycraft.api.SkillDefinition;
import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.config.AcademyConfig;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.AcademyNetwork;
import io.github.belleto.reacademycraft.network.DevelopAddonAvailability;
import io.github.belleto.reacademycraft.network.DevelopFactorPlan;
import io.github.belleto.reacademycraft.network.DeveloperNode;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.skill.SkillCatalog;
import io.github.belleto.reacademycraft.world.AcademyContent;
import io.github.belleto.reacademycraft.world.block.entity.NormalDeveloperBlockEntity;
import io.github.belleto.reacademycraft.world.item.DeveloperPortable;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * A developer (block or portable): acquiring a category, or changing it for another, by a factor item
 * or at random as the {@link FactorPlan} says, and learning the category's skills once their level and
 * prerequisites are met. Each step is paid from the developer's FE. The viewer is the same menu
 * read-only, opened from the terminal's skill-tree app.
 */
public final class DeveloperMenu extends AbstractContainerMenu {
    /** Category actions: a first category (the player has none), or another one for the current. */
    public static final int ACQUIRE = 0, CHANGE = 44;
    /** FE for a category; a skill costs {@link #SKILL_COST} per skill level. */
    public static final int CATEGORY_COST = 10_000, SKILL_COST = 5_000;
    /**
     * Compared in squared form (64) against the distance to the block centre, so a player up to 8
     * blocks from a block developer keeps the menu open.
     */
    private static final double REACH = 8.0;

    /**
     * True for the skill-tree viewer, which data() always turns away, so every action on it
     * returns false.
     */
    private final boolean viewer;
    /** Gives null when the developer has no store. */
    private final Supplier<IEnergyStorage> energy;
    /**
     * Tested by stillValid and again by data() before each action, so a developer that was broken,
     * left behind or put away refuses further changes.
     */
    private final Predicate<Player> valid;

    private DeveloperMenu(int containerId, boolean viewer, Supplier<IEnergyStorage> energy,
            Predicate<Player> valid) {
        super(AcademyContent.DEVELOPER_MENU.get(), containerId);
        this.viewer = viewer;
        this.energy = energy;
        this.valid = valid;
    }

    /**
     * No store and always valid: the viewer changes nothing, and the viewer flag alone keeps it
     * read-only.
     */
    public static AbstractContainerMenu viewer(int containerId, Inventory inventory) {
        return new DeveloperMenu(containerId, true, () -> null, player -> true);
    }

    /** The client's copy; the open call's extra data is one boolean, true for the viewer. */
    public static DeveloperMenu client(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf extra) {
        // With no extra data, the client copy is treated as a real developer, not the viewer.
        return new DeveloperMenu(containerId, extra != null && extra.readBoolean(), () -> null, player -> true);
    }

    public static void open(ServerPlayer player, NormalDeveloperBlockEntity developer) {
        // Copied as immutable because both lambdas below keep the position for as long as the menu
        // lives.
        BlockPos pos = developer.getBlockPos().immutable();
        // Only the title depends on the tier; both tiers share the same menu logic.
        boolean advanced = developer.getType() == AcademyContent.DEV_ADVANCED_ENTITY.get();
        // The energy supplier looks the block entity up on every call, so payments always draw
        // from the block that is there now.
        open(player, Component.translatable(advanced ? "block.academy.developer_advanced" : "block.academy.developer_normal"),
                id -> new DeveloperMenu(id, false,
                        () -> player.level().getBlockEntity(pos) instanceof NormalDeveloperBlockEntity d ? d.energyCapability(null) : null,
                        p -> p.level().getBlockEntity(pos) instanceof NormalDeveloperBlockEntity
                                && p.distanceToSqr(Vec3.atCenterOf(pos)) <= REACH * REACH), pos);
    }

    /** The portable runs on its own stack's FE, while that stack stays in one of the hands. */
    public static void open(ServerPlayer player, ItemStack portable) {
        // The validity test compares the stack by identity, so a copy or a moved stack in either
        // hand closes the menu; an emptied stack also closes it.
        open(player, Component.translatable(portable.getItem().getDescriptionId()),
                id -> new DeveloperMenu(id, false, () -> DeveloperPortable.energyStorage(portable),
                        p -> !portable.isEmpty() && (p.getItemInHand(InteractionHand.MAIN_HAND) == portable
                                || p.getItemInHand(InteractionHand.OFF_HAND) == portable)), null);
    }

    private static void open(ServerPlayer player, Component title, IntFunction<DeveloperMenu> menu, @Nullable BlockPos pos) {
        // The extra data is always false, so a developer opened here is never built as the viewer
        // on the client.
        player.openMenu(new SimpleMenuProvider((id, inventory, owner) -> menu.apply(id), title),
                        (Consumer<RegistryFriendlyByteBuf>) extra -> extra.writeBoolean(false))
                .ifPresent(id -> {
                    // Only block developers send their position; a portable passes null and skips
                    // this.
                    if (pos != null) DeveloperNode.send(player, id, pos);
                    // Checked because openMenu can leave another menu in place; the plan and
                    // availability go only to a menu that really opened.
                    if (player.containerMenu instanceof DeveloperMenu opened) opened.resync(player);
                });
    }

    public boolean isViewer() {
        return viewer;
    }

    /**
     * Starts the category action when {@code expected} is the plan the server finds now; otherwise (and
     * for a null {@code expected}, which only asks) answers with the current plan, marked refused when a
     * start was asked for.
     */
    public boolean startCategory(ServerPlayer player, int action, @Nullable FactorPlan expected) {
        // Null here covers the viewer, an invalid menu, a dead or spectating player and read-only
        // data.
        PlayerAbilityData data = data(player);
        if (data == null) return false;
        FactorPlan plan = plan(player, data, action);
        // A null expected plan is only a request for the plan, so the reply marks it refused only
        // when a start was asked for. The energy check here is simulated, so nothing is spent
        // before every test passes.
        if (expected == null || !expected.equals(plan) || !plan.startable() || !pay(CATEGORY_COST, true)) {
            AcademyNetwork.send(player, new DevelopFactorPlan(containerId, plan, expected != null));
            return false;
        }
        // Null when the player has no category yet, which is the acquire case.
        Identifier current = data.getAbility();
        Identifier category;
        if (plan.mode() == FactorPlan.Mode.FACTOR) {
            // The same search that made the plan, so it finds the same stack.
            Objects.requireNonNull(FactorSearch.search(player, current).found()).consumeOne(player);
            category = plan.category();
        } else {
            // Rebuilt from the same registry and current category that sized the plan, so the draw
            // covers the same candidates.
            List<Identifier> random = randomCategories(current);
            category = random.get(player.getRandom().nextInt(random.size()));
        }
        // Paid only after the category was chosen and any factor item consumed.
        pay(CATEGORY_COST, false);
        data.setAbility(player, category);
        // A first category starts the player at level 1; a change keeps a level that is already
        // higher.
        if (data.getLevel() < 1) data.setLevel(1);
        AbilitySyncEvents.sync(player, true);
        // The player now has a category, so the new plan sent is the one for CHANGE.
        resync(player);
        return true;
    }

    /** Learns a built-in skill the player's category offers, once its level and prerequisites are met; a skill of the next level raises the player's level. */
    public boolean learn(ServerPlayer player, Identifier skill) {
        PlayerAbilityData data = data(player);
        SkillCatalog.Definition definition = SkillCatalog.find(skill);
        // Only built-in (academy) skills pass here; add-ons go through startAddon. The FE check is
        // a simulation that runs last, after all the cheaper checks.
        boolean learned = data != null && definition != null && definition.skill().id().isAcademy()
                && definition.canLearn(data) && AcademyConfig.skillEnabled(skill) && pay(cost(definition), true);
        if (learned) {
            // Spent only once every check has passed; the earlier call was a simulation.
            pay(cost(definition), false);
            data.learn(skill);
            // Takes the higher of the two, so learning a lower-level skill never lowers the
            // player's level.
            data.setLevel(Math.max(data.getLevel(), definition.skill().level()));
            AbilitySyncEvents.sync(player, true);
            sendAvailability(player);
        }
        return learned;
    }

    /** Learns an add-on skill through {@link AddonLearning}, under the same prerequisites; it raises the level as {@link #learn} does. */
    public boolean startAddon(ServerPlayer player, Identifier skill) {
        PlayerAbilityData data = data(player);
        SkillCatalog.Definition definition = SkillCatalog.find(skill);
        // The grant is made after the simulated payment and before the real one, so a refused
        // grant spends no FE.
        boolean learned = data != null && definition != null
                && AddonLearning.canLearn(player, definition.skill().id()) && pay(cost(definition), true)
                && AddonLearning.grant(player, definition.skill().id()) == LearnResult.LEARNED;
        if (learned) {
            // A skill at level 2, for example, costs 10,000 FE, the same price as learn.
            pay(cost(definition), false);
            data.setLevel(Math.max(data.getLevel(), definition.skill().level()));
        }
        // Sent even when learning fails, so the client's list of add-on skills stays current.
        sendAvailability(player);
        return learned;
    }

    /** The data this menu may change: none for the viewer, a menu no longer valid, or read-only data. */
    @Nullable
    private PlayerAbilityData data(ServerPlayer player) {
        // The validity test runs first, so an action on a developer that is gone or out of reach
        // does nothing.
        if (viewer || !valid.test(player) || !player.isAlive() || player.isSpectator()) return null;
        PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
        // Read-only data is treated like no data, so every caller refuses without changing it.
        return data == null || data.isReadOnly() ? null : data;
    }

    /**
     * A factor of another category wins; only the current category's factor is SAME_ONLY; otherwise a
     * random category. None when the action does not fit: acquire needs no category, change needs one.
     */
    private static FactorPlan plan(Player player, PlayerAbilityData data, int action) {
        // The player's level is carried into every plan.
        int level = data.getLevel();
        // Acquire with a category already set, or change with none, gives a random plan with zero
        // candidates. Any action value other than CHANGE is handled like ACQUIRE here.
        if ((action == CHANGE) != data.hasAbility()) return FactorPlan.random(action, 0, level);
        FactorSearch.Result search = FactorSearch.search(player, data.getAbility());
        // A found factor wins over a random draw, whatever the random candidates are.
        if (search.found() != null) return FactorPlan.factor(action, search.found(), level);
        // When only the current category's factor is at hand, the plan is SAME_ONLY; otherwise it
        // is random over the allowed categories.
        return search.sameOnly() ? FactorPlan.sameOnly(action, level)
                : FactorPlan.random(action, randomCategories(data.getAbility()).size(), level);
    }

    private static List<Identifier> randomCategories(@Nullable Identifier current) {
        // Keeps registry order, drops the current category so a change always yields another one,
        // and caps the list at MAX_CANDIDATES.
        return AbilityRegistry.INSTANCE.categories().stream().filter(CategoryDefinition::randomAcquire)
                .map(category -> RegistryViews.location(category.id())).filter(id -> !id.equals(current))
                .limit(FactorPlan.MAX_CANDIDATES).toList();
    }

    private static int cost(SkillCatalog.Definition definition) {
        // A level 3 skill costs 5,000 × 3 = 15,000 FE.
        return SKILL_COST * definition.skill().level();
    }

    /** Whether the developer's store holds {@code cost}, taken unless simulated; without a store it is free. */
    private boolean pay(int cost, boolean simulate) {
        IEnergyStorage store = energy.get();
        // The store gives back the amount it takes or would take: a store holding 7,000 FE answers
        // 7,000 for a 10,000 cost, so the check fails and a simulation takes nothing.
        return store == null || store.extractEnergy(cost, simulate) >= cost;
    }

    /** The plan for the action that fits the player now, and the add-on skills open to them. */
    private void resync(ServerPlayer player) {
        PlayerAbilityData data = data(player);
        if (data == null) return;
        // The action is chosen from the player's data, so the client always sees the plan for the
        // step it can take next.
        AcademyNetwork.send(player, new DevelopFactorPlan(containerId, plan(player, data, data.hasAbility() ? CHANGE : ACQUIRE)));
        sendAvailability(player);
    }

    private void sendAvailability(ServerPlayer player) {
        // Lists registry add-on skills (not academy skills) that the player can learn now and the
        // config enables, capped at 256. The list is empty when the menu gives no data.
        List<Identifier> skills = data(player) == null ? List.of() : AbilityRegistry.INSTANCE.skills().stream()
                .map(SkillDefinition::id).filter(id -> !id.isAcademy() && AddonLearning.canLearn(player, id))
                .map(RegistryViews::location).filter(AcademyConfig::skillEnabled).limit(256).toList();
        AcademyNetwork.send(player, new DevelopAddonAvailability(containerId, skills));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // The menu adds no slots, so a shift-click moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Uses the same test that data() applies before each action, so the client screen closes
        // once the developer can no longer be used.
        return valid.test(player);
    }
}
