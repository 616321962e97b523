/*
 * Shared helpers for skill tests driven by keys. stage wipes the area around the origin, empties
 * SEEN and registers EAR, so every client payload is logged from then on. player builds a level-5
 * caster on a fresh stage. key and hold press skill keys through the host's command line, seen
 * returns the newest logged payload of a type, and done unregisters EAR and clears again. Tests
 * call player or stage first and done afterwards, because EAR stays registered until done removes
 * it.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.TestGame;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Test helpers: skill slot keys pressed on the client, zombies to hit, and the payloads the client got. */
public final class Keys {
    /**
     * Copy-on-write, so a loop in seen iterates a snapshot and a payload added meanwhile does not
     * throw.
     */
    public static final List<CustomPacketPayload> SEEN = new CopyOnWriteArrayList<>();
    /**
     * A single fixed instance, so contains and remove in stage and done can find it.
     */
    private static final BiConsumer<ServerPlayer, CustomPacketPayload> EAR = (target, payload) -> SEEN.add(payload);

    private Keys() {}

    /**
     * An empty stage: no mobs, items or blocks left above the floor by earlier tests, the floor whole, and an
     * empty payload log that records from now.
     */
    public static void stage() {
        clear();
        SEEN.clear();
        // The contains check keeps EAR registered only once, so calling stage again does not
        // record each payload twice.
        if (!NetworkRegistry.CLIENT_PAYLOADS.contains(EAR)) NetworkRegistry.CLIENT_PAYLOADS.add(EAR);
    }

    private static void clear() {
        ServerLevel level = TestGame.host().server.overworld();
        // Discards every non-player entity the query returns and keeps players, including the
        // caster.
        level.getEntitiesOfClass(Entity.class, null, e -> !(e instanceof Player)).forEach(Entity::discard);
        // A 33 by 33 column area from -16 to 16: y 63 becomes stone and y 64 to 71 becomes air.
        // Only blocks that differ are set, which spares block updates.
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                for (int y = 63; y < 72; y++) {
                    BlockState want = (y == 63 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.getBlockState(pos) != want) level.setBlock(pos, want, Block.UPDATE_ALL);
                }
            }
        }
    }

    /** A new level-5 player of the category with the skills in slots 0.., full CP, on an empty {@link #stage}. */
    public static ServerPlayer player(String category, String... skills) {
        ServerPlayer player = TestGame.learned(category, 5, skills);
        // CP is refilled before stage runs, so the caster starts full on a stage with no mobs.
        TestGame.data(player).respawn();
        stage();
        return player;
    }

    /** Stops recording payloads and leaves the stage empty for the tests that follow. */
    public static void done() {
        NetworkRegistry.CLIENT_PAYLOADS.remove(EAR);
        clear();
    }

    /** Presses (or lets go of) skill key {@code slot} 0..3 and ticks once; the player's new messages. */
    public static List<String> key(int slot, boolean down) {
        // Slot 0 to 3 maps to skill_1 to skill_4; for example, key(2, true) runs "key
        // key.academy.skill_3 down".
        return TestGame.host().line("key key.academy.skill_" + (slot + 1) + (down ? " down" : " up"));
    }

    /** Holds skill key {@code slot} for {@code ticks} more ticks, then lets go; every message meanwhile. */
    public static List<String> hold(int slot, int ticks) {
        ServerPlayer player = TestGame.host().player;
        // The message count is taken before the press, so only messages received during the hold
        // are returned, as plain strings.
        int before = player.receivedMessages().size();
        key(slot, true);
        TestGame.ticks(ticks);
        key(slot, false);
        List<String> out = new ArrayList<>();
        player.receivedMessages().subList(before, player.receivedMessages().size()).forEach(m -> out.add(m.getString()));
        return out;
    }

    public static Zombie zombie(double x, double z) {
        return TestGame.spawn(EntityTypes.ZOMBIE, x, 64, z);
    }

    /** The last payload of that type the client got since {@link #stage}, or null. */
    public static <T> T seen(Class<T> type) {
        T last = null;
        // Scans the whole log and keeps overwriting, so the newest match wins; it returns null
        // when none matched.
        for (CustomPacketPayload payload : SEEN) if (type.isInstance(payload)) last = type.cast(payload);
        return last;
    }
}
