/*
 * Creates one variable-range sound event for each sound id, all in one deferred register that
 * `register` hands to the mod bus. Two ids get public holders. The static block registers the
 * remaining ids without keeping their holders.
 */
package io.github.belleto.reacademycraft.world;

import static io.github.belleto.reacademycraft.api.mc.AcademySoundIds.*;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers a sound event for every id in {@code AcademySoundIds}; holders for the ones code plays
 * directly. The field named like an id constant shadows it here, hence the qualified MD_MINE_LOOP.
 */
public final class AcademySounds {
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "academy");

    /**
     * MD_CHARGE here is the statically imported id. The field has a different name, so no
     * qualifier is needed.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MD_MD_CHARGE = sound(MD_CHARGE);
    public static final DeferredHolder<SoundEvent, SoundEvent> MD_MINE_LOOP = sound(AcademySoundIds.MD_MINE_LOOP);

    static {
        // This list must not repeat MD_CHARGE or MD_MINE_LOOP, or those paths would be registered
        // twice in SOUNDS.
        List.of(EM_ARC_WEAK, EM_ARC_STRONG, EM_RAILGUN, EM_INTENSIFY_ACTIVATE, EM_CHARGE_LOOP, EM_INTENSIFY_LOOP,
                EM_LF_LOOP, EM_MAG_MANIP, EM_MOVE_LOOP, EM_MINEDETECT, ENTITY_FLIPCOIN, MD_RAY_SMALL, MD_MELTDOWNER,
                MD_SHIELD_STARTUP, MD_SHIELD_LOOP, MD_MINE_BASIC_STARTUP, MD_MINE_EXPERT_STARTUP, MD_MINE_LUCK_STARTUP,
                ENTITY_SILBARN_HEAVY, ENTITY_SILBARN_LIGHT, TP_TP, TP_GUTS, TP_FLASHING, TP_SHIFT, VM_BLOOD_RETRO,
                VM_DIRECTED_BLAST, VM_DIRECTED_SHOCK, VM_GROUNDSHOCK, VM_PLASMA_CANNON, VM_PLASMA_CANNON_T,
                VM_STORM_WING, VM_VEC_ACCEL, VM_VEC_DEVIATION, VM_VEC_REFLECTION).forEach(AcademySounds::sound);
    }

    private AcademySounds() {}

    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }

    /** Registered under the id's path, so the event's id is the id itself. */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(Identifier id) {
        // The register adds its own namespace to the path, while the event keeps the full id. A
        // variable-range event's audible distance grows with the volume it is played at.
        return SOUNDS.register(id.getPath(), () -> SoundEvent.createVariableRangeEvent(id));
    }
}
