/*
 * Shared helpers for the dark matter tests. player() builds a caster with full CP in an emptied
 * arena, key and tap drive the slot keys through the test host's command line, and sent captures
 * what the server sent to a client while an action runs. The arena is cleared again after every
 * test. zombie() spawns targets at floor height, relative to a caster who faces +z.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.TestGame;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterEach;

/**
 * Base of the dark-matter job tests: a caster with full CP in an arena cleared before and after each test, its
 * keys, and what its client got.
 */
abstract class DarkTest {
    /** A dark-matter user of {@code level} with the skills in slots 0.., full CP, and no mobs left from earlier tests. */
    static ServerPlayer player(int level, String... skills) {
        ServerPlayer p = TestGame.learned("dark_matter", level, skills);
        clear();
        TestGame.data(p).respawn();
        return p;
    }

    @AfterEach
    void clearArena() {
        clear();
    }

    private static void clear() {
        ServerPlayer p = TestGame.host().player;
        // Discards every non-player entity within 96 blocks of the host player's block, so beetles
        // and projectiles go too.
        p.level().getEntities(p, new AABB(p.blockPosition()).inflate(96), e -> !(e instanceof Player)).forEach(e -> e.discard());
    }

    /** Presses or lets go of ability slot key {@code slot} (0..3) and ticks once; the messages the player got. */
    static List<String> key(int slot, boolean down) {
        // Slots are 0-based but key names 1-based: slot 0 sends key.academy.skill_1 down.
        return TestGame.host().line("key key.academy.skill_" + (slot + 1) + (down ? " down" : " up"));
    }

    static List<String> tap(int slot) {
        // Copied into a new list so the release's messages can be appended after the press's.
        List<String> out = new ArrayList<>(key(slot, true));
        out.addAll(key(slot, false));
        return out;
    }

    static List<String> vanilla(String key, boolean down) {
        return TestGame.host().line("key key." + key + (down ? " down" : " up"));
    }

    /** A zombie standing on the floor; the caster at the spawn looks along +z. */
    static Zombie zombie(double x, double z) {
        return TestGame.spawn(EntityTypes.ZOMBIE, x, 64, z);
    }

    /** The payloads of {@code type} sent to the client of {@code to} while {@code action} runs. */
    static <T> List<T> sent(ServerPlayer to, Class<T> type, Runnable action) {
        List<T> got = new ArrayList<>();
        BiConsumer<ServerPlayer, CustomPacketPayload> listener = (target, payload) -> {
            // Keeps only payloads for this player that are of the requested type.
            if (target == to && type.isInstance(payload)) got.add(type.cast(payload));
        };
        NetworkRegistry.CLIENT_PAYLOADS.add(listener);
        try {
            action.run();
        } finally {
            // Removed in finally, so a failing action does not leave the listener collecting in
            // later tests.
            NetworkRegistry.CLIENT_PAYLOADS.remove(listener);
        }
        return got;
    }
}
