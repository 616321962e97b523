/*
 * Holds one focus mark for each of the forward, back, left and right movement keys. Key events
 * reach event(), which hands them to every mark whose current binding matches the key. A
 * highest-priority pre-tick refreshes each mark with window focus and whether its key is not a
 * mouse button, and marked() then reports a mark by mapping. The bindings are re-read from options
 * on each call, so rebinding takes effect at once.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** 前后左右移动键的焦点标记。 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientFocusMarks {
    private ClientFocusMarks() {}

    // 顺序与 mappings() 一致:前、后、左、右
    private static final SteeringGate.FocusMark[] DIRECTIONS = {
        new SteeringGate.FocusMark(),
        new SteeringGate.FocusMark(),
        new SteeringGate.FocusMark(),
        new SteeringGate.FocusMark()
    };

    private static KeyMapping[] mappings() {
        net.minecraft.client.Options options = Minecraft.getInstance().options;
        return new KeyMapping[] {options.keyUp, options.keyDown, options.keyLeft, options.keyRight};
    }

    static void event(InputConstants.Key key, int action, boolean windowActive) {
        KeyMapping[] mappings = mappings();
        // A key bound to several movement actions updates each matching mark.
        for (int i = 0; i < 4; i++) {
            if (key.equals(mappings[i].getKey())) {
                DIRECTIONS[i].event(action, windowActive);
            }
        }
    }

    @net.neoforged.bus.api.SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGHEST)
    public static void tick(ClientTickEvent.Pre event) {
        Minecraft client = Minecraft.getInstance();
        KeyMapping[] mappings = mappings();
        for (int i = 0; i < 4; i++) {
            DIRECTIONS[i].tick(
                    client.isWindowActive(), mappings[i].getKey().getType() != InputConstants.Type.MOUSE);
        }
    }

    /** 给定移动键当前是否被标记;非移动键为 false。 */
    public static boolean marked(KeyMapping mapping) {
        KeyMapping[] mappings = mappings();
        for (int i = 0; i < 4; i++) {
            // Matched by identity, so only the option's own KeyMapping objects are recognised.
            if (mappings[i] == mapping) {
                return DIRECTIONS[i].marked();
            }
        }
        return false;
    }
}
