package io.github.belleto.reacademycraft;

import host.ExampleHost;
import io.github.belleto.reacademycraft.ability.AbilityRegistry;
import io.github.belleto.reacademycraft.api.AbilityId;
import io.github.belleto.reacademycraft.api.AbilityRegistrar;
import io.github.belleto.reacademycraft.api.ActivationKind;
import io.github.belleto.reacademycraft.api.CategoryDefinition;
import io.github.belleto.reacademycraft.api.Presentation;
import io.github.belleto.reacademycraft.api.SkillDefinition;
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
import java.util.List;

/**
 * The mod as the loader and a single-player game join it, started once per test run: the example host loads
 * the mod, an add-on ("testaddon") declares one category and one passive skill while mods are constructed,
 * and a world with one player runs.
 */
public final class TestGame {
    public static final AbilityId ADDON_CATEGORY = new AbilityId("testaddon", "psi");
    public static final AbilityId ADDON_SKILL = new AbilityId("testaddon", "focus");
    private static ExampleHost host;
    private static int players;

    private TestGame() {}

    public static synchronized ExampleHost host() {
        if (host == null) {
            try {
                host = ExampleHost.load(Files.createTempDirectory("academy-test"), h -> {
                    AbilityRegistrar addon = AbilityRegistry.INSTANCE.registrar("testaddon");
                    addon.category(new CategoryDefinition(ADDON_CATEGORY, null, List.of(1, 1, 1, 1, 1),
                            new Presentation("testaddon.psi", null, null)));
                    addon.skill(new SkillDefinition(ADDON_SKILL, ADDON_CATEGORY, 1, List.of(), ActivationKind.PASSIVE,
                            new Presentation("testaddon.focus", null, null)));
                }).startWorld();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return host;
    }

    /** A new player logged in at the spawn (the previous one logs out, ending its sessions), with no ability. */
    public static ServerPlayer fresh() {
        ExampleHost game = host();
        game.leave();
        return game.join("Tester" + ++players);
    }

    /**
     * A new player of {@code category} (e.g. "electromaster") at {@code level}, with the ability on, the given
     * skills learned and bound to slots 0.. of preset 0, and full CP.
     */
    public static ServerPlayer learned(String category, int level, String... skills) {
        ServerPlayer player = fresh();
        PlayerAbilityData data = data(player);
        data.setAbility(player, academy(category));
        data.setLevel(level);
        data.setActive(true);
        for (int i = 0; i < skills.length; i++) {
            data.learn(academy(skills[i]));
            if (i < PlayerAbilityData.SLOTS) data.setSlot(0, i, academy(skills[i]));
        }
        // As the developer does after a change, the client gets the new data at once.
        AbilitySyncEvents.sync(player, true);
        ticks(1);
        return player;
    }

    public static PlayerAbilityData data(ServerPlayer player) {
        return AbilityCapabilities.of(player).orElseThrow();
    }

    public static Identifier academy(String path) {
        return Identifier.fromNamespaceAndPath("academy", path);
    }

    /** Runs whole game ticks, server then client. */
    public static void ticks(int count) {
        for (int i = 0; i < count; i++) host().tick();
    }

    /** Spawns a mob of {@code type} at the position, standing on the floor of the test world. */
    public static <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) {
        ServerLevel level = host().server.overworld();
        T mob = type.create(level, EntitySpawnReason.MOB_SUMMONED);
        mob.snapTo(x, y, z, 0, 0);
        level.addFreshEntity(mob);
        return mob;
    }
}
