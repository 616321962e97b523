/*
 * Keeps skill sounds playing at the position of the entity they follow. receive first drops any
 * sound under the packet's handle. When the packet asks to play and the entity is in the current
 * level, it builds a Follow, lists it in LIVE and hands it to the sound manager. Each Follow
 * checks LIVE on every sound tick and stops itself once it is no longer the listed instance or its
 * entity is removed. A change of level object or a logout empties LIVE, which makes every playing
 * Follow stop on its next tick.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.FollowSound;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Plays the server's following skill sounds and stops each when the server says so. */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientFollowSounds {
    /** The playing sounds by server handle; a sound stops itself once it is no longer listed. */
    private static final Map<Long, Follow> LIVE = new HashMap<>();
    /**
     * Compared only by identity against the current level.
     */
    private static Object world;

    private ClientFollowSounds() {
    }

    public static void receive(FollowSound packet) {
        // Removing first means a stop packet, or a new sound under the same handle, unlists the
        // old instance.
        LIVE.remove(packet.id());
        Minecraft mc = Minecraft.getInstance();
        // A stop packet, a missing level or an unknown entity id all end here with nothing played.
        Entity entity = packet.play() && mc.level != null ? mc.level.getEntity(packet.entityId()) : null;
        if (entity == null) return;
        Follow sound = new Follow(packet, entity);
        LIVE.put(packet.id(), sound);
        mc.getSoundManager().play(sound);
    }

    /** Entity ids only mean something within one level, so a level change drops every sound. */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != world) {
            LIVE.clear();
            world = mc.level;
        }
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        LIVE.clear();
    }

    private static final class Follow extends AbstractTickableSoundInstance {
        private final long id;
        private final Entity entity;

        Follow(FollowSound packet, Entity entity) {
            super(SoundEvent.createVariableRangeEvent(packet.sound()), packet.source(), RandomSource.create());
            this.id = packet.id();
            this.entity = entity;
            this.volume = packet.volume();
            this.looping = packet.loop();
            // Seeded with the entity's position so the sound starts where the entity is.
            x = entity.getX();
            y = entity.getY();
            z = entity.getZ();
        }

        @Override
        public void tick() {
            // Compares identity, not just presence, so an older instance stops when a newer sound
            // takes its handle. remove(id, this) never unlists that newer one.
            if (LIVE.get(id) != this || entity.isRemoved()) {
                LIVE.remove(id, this);
                stop();
                return;
            }
            x = entity.getX();
            y = entity.getY();
            z = entity.getZ();
        }
    }
}
