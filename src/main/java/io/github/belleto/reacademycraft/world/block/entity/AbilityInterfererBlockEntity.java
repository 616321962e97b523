/*
 * Tracks every loaded interferer in each server level and, on every player tick, finds the ones
 * that reach that player. Each of those pays FE_PER_TICK from its own store. If there is at least
 * one, the player's ability data is told to interfere for two ticks, and repeating this each tick
 * keeps the effect going only while the player stays covered. LOADED is filled from setLevel and
 * emptied from setRemoved, and only server levels are added. The whitelist is a list of player
 * names saved with the block.
 */
package io.github.belleto.reacademycraft.world.block.entity;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.world.AcademyContent;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Suppresses abilities within {@link #RANGE} blocks of its centre while its store holds energy, using
 * {@link #FE_PER_TICK} for each player it holds back each tick. Players named on its whitelist keep their
 * abilities; equipment actors (no player) are covered regardless.
 */
@EventBusSubscriber(modid = "academy")
public final class AbilityInterfererBlockEntity extends MachineBlockEntity {
    public static final double RANGE = 20.0;
    /** Renewed every tick, so interference ends a moment after the player leaves the range. */
    private static final int INTERFERE_TICKS = 2;
    /** FE for each player held back each tick: a full store holds one player for 25 seconds. */
    private static final int FE_PER_TICK = 20;
    /** The interferers present in each server level; weak keys, so an unloaded level drops out. */
    private static final Map<Level, Set<AbilityInterfererBlockEntity>> LOADED = new WeakHashMap<>();

    private List<String> whitelist = List.of();

    public AbilityInterfererBlockEntity(BlockPos pos, BlockState state) {
        // 10,000 FE, one slot and no tank. 10,000 / 20 = 500 ticks, which is the 25 seconds given
        // above.
        super(AcademyContent.INTERFERER_ENTITY.get(), pos, state, 10_000, 1, 0, null);
    }

    public List<String> getWhitelist() {
        return whitelist;
    }

    public void setWhitelist(List<String> names) {
        // Stores an unmodifiable copy, so later changes to the caller's list do not reach the
        // machine, then marks the block for saving.
        whitelist = List.copyOf(names);
        setChanged();
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        // A set ignores a repeated add, so a second setLevel call for the same level still leaves
        // one entry.
        if (level instanceof ServerLevel) in(level).add(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level instanceof ServerLevel) in(level).remove(this);
    }

    private static synchronized Set<AbilityInterfererBlockEntity> in(Level level) {
        // Synchronized because LOADED is a plain WeakHashMap. Each level's set is a concurrent
        // set, so it can be streamed outside the lock.
        return LOADED.computeIfAbsent(level, l -> ConcurrentHashMap.newKeySet());
    }

    private boolean reaches(Vec3 at) {
        // The store is checked before distance, so an empty store reaches nothing. Distances are
        // compared squared: 20 blocks becomes 400, so a player 15 blocks away along one axis gives
        // 225 and is reached.
        return !isRemoved() && energy.getEnergyStored() > 0
                && at.distanceToSqr(Vec3.atCenterOf(worldPosition)) <= RANGE * RANGE;
    }

    /** Whether any interferer in the level reaches the position. */
    public static boolean covers(ServerLevel level, Vec3 at) {
        // Ignores whitelists and drains no energy; it only asks whether any powered interferer is
        // in range.
        return in(level).stream().anyMatch(be -> be.reaches(at));
    }

    /** A player in reach of an interferer that does not whitelist them can't use abilities. */
    @SubscribeEvent
    public static void interfere(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Names must match a whitelist entry exactly, including case.
        String name = player.getGameProfile().name();
        List<AbilityInterfererBlockEntity> holding = in(player.level()).stream()
                .filter(be -> be.reaches(player.position()) && !be.whitelist.contains(name)).toList();
        // Every holding interferer pays, so two covering one player drain 20 FE each. A store with
        // less than 20 left gives what remains.
        holding.forEach(be -> be.energy.extractEnergy(FE_PER_TICK, false));
        if (!holding.isEmpty()) {
            // If the player has no ability data, nothing is applied, though the energy above has
            // already been taken.
            AbilityCapabilities.of(player).ifPresent(data -> data.interfere(INTERFERE_TICKS));
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store("whitelist", Codec.STRING.listOf(), whitelist);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing or unreadable whitelist loads as empty.
        whitelist = input.read("whitelist", Codec.STRING.listOf()).map(List::copyOf).orElse(List.of());
    }
}
