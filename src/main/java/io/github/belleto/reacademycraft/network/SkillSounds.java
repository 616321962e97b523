/*
 * Keeps a static table of sounds pinned to players, each under a handle that follow hands out and
 * returns. follow sends the start packet to the player and its trackers and stores it. On every
 * later server tick, tick polls each entry; once the player is removed or the condition turns
 * false, it sends the same packet with its final flag false and drops the entry. Stopping the
 * server empties the table.
 */
package io.github.belleto.reacademycraft.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Skill sounds that follow their player, heard by the player and everyone tracking them. */
@EventBusSubscriber(modid = "academy")
public final class SkillSounds {
    /**
     * The start packet is kept so that the stop packet can be rebuilt from the same id, entity,
     * sound and settings.
     */
    private record Live(ServerPlayer player, BooleanSupplier alive, FollowSound start) {
    }

    private static final Map<Long, Live> LIVE = new HashMap<>();
    /** Handles start at 1, so a session field still holding 0 names no sound. */
    private static long next;

    private SkillSounds() {
    }

    /**
     * Starts the sound at the player and returns its handle. It plays until alive turns false
     * (polled every server tick) or the player is removed; a looping sound repeats until then.
     */
    public static long follow(ServerPlayer player, SoundEvent sound, SoundSource source, float volume, boolean loop,
                              BooleanSupplier alive) {
        // The pre-increment makes the first handle 1. next is never reset, not even by stopped, so
        // handles stay distinct for the life of the process.
        FollowSound start = new FollowSound(++next, player.getId(), sound.location(), source, volume, loop, true);
        LIVE.put(start.id(), new Live(player, alive, start));
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, start);
        return start.id();
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        LIVE.values().removeIf(live -> {
            // A sound whose condition is already false by the first tick is still started, and is
            // stopped one tick later.
            if (!live.player.isRemoved() && live.alive.getAsBoolean()) return false;
            FollowSound s = live.start;
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(live.player,
                    new FollowSound(s.id(), s.entityId(), s.sound(), s.source(), s.volume(), s.loop(), false));
            return true;
        });
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Entries are dropped here without any stop packets being sent.
        LIVE.clear();
    }
}
