/*
 * Shares one loaded game across the whole test run. host() starts the example host lazily and only
 * once. Every other helper goes through it: player helpers make a new player, shape its ability
 * data and sync it to the client with one tick. The remaining helpers spawn mobs, place blocks,
 * capture client payloads and advance ticks. The add-on behavior reports into static fields that
 * tests read afterwards.
 */
package io.github.belleto.reacademycraft;

import host.ExampleHost;
import io.github.belleto.reacademycraft.ability.AbilityRegistry;
import io.github.belleto.reacademycraft.ability.SkillBehaviorRegistry;
import io.github.belleto.reacademycraft.api.AbilityId;
import io.github.belleto.reacademycraft.api.AbilityRegistrar;
import io.github.belleto.reacademycraft.api.ActivationKind;
import io.github.belleto.reacademycraft.api.ActivationOutcome;
import io.github.belleto.reacademycraft.api.StopReason;
import io.github.belleto.reacademycraft.api.mc.ActivationContext;
import io.github.belleto.reacademycraft.api.mc.SkillBehavior;
import io.github.belleto.reacademycraft.api.CategoryDefinition;
import io.github.belleto.reacademycraft.api.Presentation;
import io.github.belleto.reacademycraft.api.SkillDefinition;
import io.github.belleto.reacademycraft.api.SkillRequirement;
import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import java.nio.file.Files;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.fml.ModContainer;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The mod as the loader and a single-player game join it, started once per test run: the example host loads
 * the mod, an add-on ("testaddon") declares one category, one passive skill, one held skill with its
 * behavior and a level-3 passive skill that needs the first while mods are constructed, and a world with
 * one player runs.
 */
public final class TestGame {
    public static final AbilityId ADDON_CATEGORY = new AbilityId("testaddon", "psi");
    public static final AbilityId ADDON_SKILL = new AbilityId("testaddon", "focus");
    /** Held; its behavior pays 20 CP / 10 overload to start and gains 0.01 proficiency a tick. */
    public static final AbilityId ADDON_HELD = new AbilityId("testaddon", "pulse");
    /** What the held skill's behavior saw: "start", "release", "stop:<reason>". */
    public static final List<String> ADDON_LOG = new CopyOnWriteArrayList<>();
    /** The context of the held skill's last start. */
    public static volatile ActivationContext addonContext;
    private static ExampleHost host;
    /**
     * This counts joins over the whole run, so each fresh() player gets a new name: the third call
     * joins Tester3.
     */
    private static int players;

    private TestGame() {}

    /**
     * synchronized, so concurrent first calls start only one host and all callers see the same
     * instance.
     */
    public static synchronized ExampleHost host() {
        if (host == null) {
            try {
                // The callback runs while mods are constructed, before the registries freeze.
                // Registering later throws IllegalStateException, as AbilityRegistryTest checks.
                host = ExampleHost.load(Files.createTempDirectory("academy-test"), h -> {
                    // Gives the testaddon namespace a mod container on the host's mod bus before
                    // its registrars are asked for.
                    new ModContainer("testaddon", h.modBus);
                    AbilityRegistrar addon = AbilityRegistry.INSTANCE.registrar("testaddon");
                    addon.category(new CategoryDefinition(ADDON_CATEGORY, null, List.of(1, 1, 1, 1, 1),
                            new Presentation("testaddon.psi", null, null)));
                    addon.skill(new SkillDefinition(ADDON_SKILL, ADDON_CATEGORY, 1, List.of(), ActivationKind.PASSIVE,
                            new Presentation("testaddon.focus", null, null)));
                    addon.skill(new SkillDefinition(ADDON_HELD, ADDON_CATEGORY, 1, List.of(), ActivationKind.HELD,
                            new Presentation("testaddon.pulse", null, null)));
                    addon.skill(new SkillDefinition(new AbilityId("testaddon", "surge"), ADDON_CATEGORY, 3,
                            List.of(new SkillRequirement(ADDON_SKILL, 0F)), ActivationKind.PASSIVE,
                            new Presentation("testaddon.surge", null, null)));
                    SkillBehaviorRegistry.INSTANCE.registrar("testaddon").behavior(ADDON_HELD, new SkillBehavior() {
                        @Override public ActivationOutcome start(ActivationContext ctx) {
                            addonContext = ctx;
                            ADDON_LOG.add("start");
                            // The start is logged before paying, so ADDON_LOG shows an attempt
                            // even when it ends as REFUSED_RESOURCE.
                            return ctx.pay(20, 10) ? ActivationOutcome.STARTED : ActivationOutcome.REFUSED_RESOURCE;
                        }
                        @Override public boolean tick(ActivationContext ctx) {
                            ctx.addProficiency(0.01F);
                            return true;
                        }
                        @Override public void release(ActivationContext ctx) { ADDON_LOG.add("release"); }
                        @Override public void stop(ActivationContext ctx, StopReason reason) { ADDON_LOG.add("stop:" + reason); }
                    });
                }).startWorld();
            } catch (Exception e) {
                // A startup failure is rethrown unchecked. host stays null, so the next call tries
                // to start the game again.
                throw new IllegalStateException(e);
            }
        }
        return host;
    }

    /** A new player logged in at the spawn (the previous one logs out, ending its sessions), with no ability. */
    public static ServerPlayer fresh() {
        ExampleHost game = host();
        game.leave();
        // Logging the previous player out first keeps at most one test player online.
        return game.join("Tester" + ++players);
    }

    /**
     * A new player of {@code category} (e.g. "electromaster") at {@code level}, with the ability on, the given
     * skills learned and bound to slots 0.. of preset 0, and the CP a new player starts with (respawn() fills it).
     */
    public static ServerPlayer learned(String category, int level, String... skills) {
        ServerPlayer player = fresh();
        PlayerAbilityData data = data(player);
        data.setAbility(player, academy(category));
        data.setLevel(level);
        data.setActive(true);
        // When there are more skills than SLOTS, the extra ones are learned but left unbound.
        for (int i = 0; i < skills.length; i++) {
            data.learn(academy(skills[i]));
            if (i < PlayerAbilityData.SLOTS) data.setSlot(0, i, academy(skills[i]));
        }
        // As the developer does after a change, the client gets the new data at once.
        AbilitySyncEvents.sync(player, true);
        // One tick lets the sync reach the client before the test goes on.
        ticks(1);
        return player;
    }

    /** A new player of the test add-on's category at level 1 with the held add-on skill learned on slot 0. */
    public static ServerPlayer addonUser() {
        ServerPlayer player = fresh();
        PlayerAbilityData data = data(player);
        // These are the same ids as ADDON_HELD and ADDON_CATEGORY, written as Identifiers because
        // PlayerAbilityData takes those.
        Identifier held = Identifier.fromNamespaceAndPath("testaddon", "pulse");
        data.setAbility(player, Identifier.fromNamespaceAndPath("testaddon", "psi"));
        data.setLevel(1);
        data.setActive(true);
        data.learn(held);
        data.setSlot(0, 0, held);
        AbilitySyncEvents.sync(player, true);
        ticks(1);
        // The log is cleared after the setup tick, so a test sees only entries its own actions
        // caused.
        ADDON_LOG.clear();
        return player;
    }

    public static PlayerAbilityData data(ServerPlayer player) {
        // Throws when the player has no ability data attached.
        return AbilityCapabilities.of(player).orElseThrow();
    }

    public static Identifier academy(String path) {
        return Identifier.fromNamespaceAndPath("academy", path);
    }

    /** Runs whole game ticks, server then client. */
    public static void ticks(int count) {
        for (int i = 0; i < count; i++) host().tick();
    }

    /** Removes the mobs left in the world (call after a test that spawned some). */
    public static void discardMobs() {
        // The predicate matches every mob in the overworld. Players are not mobs, so test players
        // stay.
        host().server.overworld().getEntitiesOfClass(Mob.class, null, mob -> true).forEach(Mob::discard);
    }

    /** Spawns a mob of {@code type} at the position, standing on the floor of the test world. */
    public static <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) {
        ServerLevel level = host().server.overworld();
        T mob = type.create(level, EntitySpawnReason.MOB_SUMMONED);
        mob.snapTo(x, y, z, 0, 0);
        level.addFreshEntity(mob);
        return mob;
    }

    /** The payloads of {@code type} the client received while {@code action} ran. */
    public static <T> List<T> payloads(Class<T> type, Runnable action) {
        List<T> seen = new ArrayList<>();
        BiConsumer<ServerPlayer, CustomPacketPayload> ear =
                (target, payload) -> { if (type.isInstance(payload)) seen.add(type.cast(payload)); };
        // The listener is added just for the action and removed in finally, so a throwing action
        // leaves no listener behind.
        NetworkRegistry.CLIENT_PAYLOADS.add(ear);
        try {
            action.run();
        } finally {
            NetworkRegistry.CLIENT_PAYLOADS.remove(ear);
        }
        return seen;
    }

    /** Places the mod's block {@code id} (a machine gets a fresh, empty block entity) and returns its block entity. */
    public static BlockEntity place(BlockPos pos, String id) {
        ServerLevel level = host().server.overworld();
        // getOrThrow fails at once for an id the mod does not register.
        Block block = BuiltInRegistries.BLOCK.getOrThrow(ResourceKey.create(Registries.BLOCK, academy(id))).value();
        // Setting air first removes any existing block and its entity. The next set then creates a
        // fresh block entity even when the same block was already there.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        return level.getBlockEntity(pos);
    }
}
