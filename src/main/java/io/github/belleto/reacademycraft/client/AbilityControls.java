/*
 * Turns the ability key bindings into packets for the server once per client tick. Each tick first
 * decides whether keys count at all. It then walks the four slots as a small state machine in
 * HELD, sending press, heartbeat and release, and updates the beetle recall progress the HUD
 * reads. After that it handles cancel, preset, switch and edit on their press edge only, comparing
 * with the down flags saved at the end of the previous tick.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.AbilityAction;
import io.github.belleto.reacademycraft.network.PresetEdit;
import io.github.belleto.reacademycraft.skill.DarkMatter;
import io.github.belleto.reacademycraft.skill.DarkMatterBeetles;
import io.github.belleto.reacademycraft.skill.LocationTeleport;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The ability keys: the four skill slots of the current preset, cancel, preset switch, ability
 * on/off and the preset editor. A slot key sends its press, a heartbeat every HEARTBEAT_TICKS while
 * held, and its release.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class AbilityControls {
    /** Within every server lease on a held key (the beetle press lapses after 15 ticks). */
    public static final int HEARTBEAT_TICKS = 10;
    /**
     * Slot keys in slot order, Z, X, C and V by default; the array index is the slot number sent
     * to the server.
     */
    private static final KeyMapping[] SLOTS = {mapping("skill_1", InputConstants.KEY_Z),
            mapping("skill_2", InputConstants.KEY_X), mapping("skill_3", InputConstants.KEY_C),
            mapping("skill_4", InputConstants.KEY_V)};
    private static final KeyMapping CANCEL = mapping("cancel", InputConstants.KEY_G);
    private static final KeyMapping PRESET = mapping("preset", InputConstants.KEY_B);
    private static final KeyMapping SWITCH = mapping("switch", InputConstants.KEY_N);
    private static final KeyMapping EDIT = mapping("edit_preset", InputConstants.KEY_M);
    /** Per slot: 0 up, n > 0 held with the press n - 1 ticks ago, -1 cancelled until let go. */
    private static final int[] HELD = new int[4];
    /**
     * Each flag holds whether its key counted as down last tick, so one press acts only once.
     */
    private static boolean cancelDown;
    private static boolean presetDown;
    private static boolean switchDown;
    private static boolean editDown;
    /**
     * Recomputed every tick; stays 0 unless a held slot holds the beetle skill.
     */
    private static float beetleHold;

    private AbilityControls() {
    }

    private static KeyMapping mapping(String name, int key) {
        return new KeyMapping("key.academy." + name, key, KeyMapping.Category.GAMEPLAY);
    }

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        for (KeyMapping slot : SLOTS) event.register(slot);
        event.register(CANCEL);
        event.register(PRESET);
        event.register(SWITCH);
        event.register(EDIT);
    }

    /** Raw key events feed the focus marks of the movement keys. */
    @SubscribeEvent
    public static void rawKey(InputEvent.Key event) {
        ClientFocusMarks.event(InputConstants.getKey(event.getKey(), event.getScanCode()), event.getAction(),
                Minecraft.getInstance().isWindowActive());
    }

    /** How far a held beetle key is towards the recall, 0 to 1; 0 while no beetle key is held. */
    public static float beetleHold() {
        return beetleHold;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        PlayerAbilityData data = mc.player == null ? null : AbilityCapabilities.of(mc.player).orElse(null);
        // Keys count only with an ability and while steering isn't suspended; a held key that
        // stops counting is released.
        boolean control = data != null && data.hasAbility()
                && !SteeringGate.suspended(mc.gui.screen() != null, TerminalHud.isOpen(), mc.isWindowActive());
        // Reset first, so it drops to 0 on the tick the beetle key is let go or cancelled.
        beetleHold = 0;
        for (int slot = 0; slot < 4; slot++) {
            int held = HELD[slot];
            // Up or no longer counting: a held slot sends its release, and a cancelled slot at -1
            // just returns to 0 without sending.
            if (!control || !SLOTS[slot].isDown()) {
                if (held > 0) send(new AbilityAction(AbilityAction.RELEASE, slot));
                HELD[slot] = 0;
            } else if (held == 0) {
                // The press tick sets 1, and every later tick while held adds one.
                HELD[slot] = 1;
                // Location Teleport has no cast of its own: its key opens the location screen.
                if (LocationTeleport.ID.equals(data.getSlot(data.getCurrentPreset(), slot))) LocationTeleportScreen.open();
                else send(new AbilityAction(AbilityAction.PRESS, slot));
            } else if (held > 0) {
                HELD[slot] = ++held;
                // A heartbeat goes out when held - 1 is a multiple of the interval, at held 11,
                // 21, 31, that is 10, 20 and 30 ticks after the press.
                if ((held - 1) % HEARTBEAT_TICKS == 0) send(new AbilityAction(AbilityAction.RENEW, slot));
                if (DarkMatter.BEETLE.equals(data.getSlot(data.getCurrentPreset(), slot))) {
                    // Ticks since the press over RECALL_HOLD, capped at 1; with a recall hold of
                    // 40 ticks, 20 ticks after the press gives 0.5.
                    beetleHold = Math.min(1F, (held - 1) / (float) DarkMatterBeetles.RECALL_HOLD);
                }
            }
        }
        // Acts on the tick cancel goes down; a slot at -1 ignores its held key afterwards, because
        // the loop above only moves it on a release.
        if (pressed(control && CANCEL.isDown(), cancelDown)) {
            // Cancelled keys send nothing more until they are let go.
            for (int slot = 0; slot < 4; slot++) {
                if (HELD[slot] > 0) {
                    send(new AbilityAction(AbilityAction.CANCEL, slot));
                    HELD[slot] = -1;
                }
            }
        }
        if (pressed(control && PRESET.isDown(), presetDown)) {
            // Asks for the next preset, wrapping from preset 3 back to 0.
            send(new PresetEdit((data.getCurrentPreset() + 1) % 4, -1, null));
        }
        if (pressed(control && SWITCH.isDown(), switchDown)) send(new AbilityAction(AbilityAction.SWITCH, 0));
        if (pressed(control && EDIT.isDown(), editDown)) PresetEditScreen.open();
        // Saved after all checks so the next tick compares against this one; a key that stops
        // counting reads as up.
        cancelDown = control && CANCEL.isDown();
        presetDown = control && PRESET.isDown();
        switchDown = control && SWITCH.isDown();
        editDown = control && EDIT.isDown();
    }

    private static boolean pressed(boolean down, boolean wasDown) {
        return down && !wasDown;
    }

    private static void send(CustomPacketPayload payload) {
        // Without a connection the packet is dropped.
        if (Minecraft.getInstance().getConnection() != null) ClientPacketDistributor.sendToServer(payload);
    }

    /** The key of a skill slot, 0..3, as the key hints name it. */
    static KeyMapping slotKey(int slot) {
        return SLOTS[slot];
    }
}
