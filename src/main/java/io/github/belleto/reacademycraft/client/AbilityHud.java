/*
 * Draws the ability HUD layer above everything else and keeps the state it eases between frames.
 * Each client tick moves presence, the blend between idle and full bar size, and alpha, the
 * overall opacity, one fixed step towards their targets. The same tick records the longest
 * cooldown seen for each slotted skill. Each frame then blends both values by the partial tick and
 * draws the CP and overload block, the beetle hold bar and the key hints, restoring the shader
 * state afterwards. Logging out resets all of it.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.client.render.GuiImmediate;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.skill.SkillTreeLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

import org.joml.Matrix3x2f;

/**
 * The ability HUD from the local player's ability data: the CP and overload bar with its hint column and
 * number, the hold progress bar, and the key hints of the current preset. The bar shrinks to its idle
 * size while the ability is switched off and hides as {@link CpHudStyle.IdleShow} says.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class AbilityHud {
    static final Identifier LAYER = Identifier.fromNamespaceAndPath("academy", "ability_hud");
    /**
     * The bar textures use MASK as their second texture; PROGRESS is the hold bar.
     */
    static final Identifier BACK = texture("cpbar/back"), CP = texture("cpbar/cp"),
            OVERLOAD = texture("cpbar/overload"), MASK = texture("cpbar/mask"), PROGRESS = texture("progbar");

    /** The CP block in its own units, drawn at SCALE: bar, hint column to 197, number block to 239. */
    static final float SCALE = 0.2f, BAR_W = 964f, CP_H = 56f, OVERLOAD_Y = 64f, OVERLOAD_H = 36f,
            HINTS_Y = 110f, HINT_SIZE = 36f, HINT_STEP = 43.5f, NUMBER_Y = 200f, NUMBER_H = 39f, NUMBER_SIZE = 36f;
    /**
     * Height of the hold progress bar in GUI pixels.
     */
    static final float PROGRESS_H = 5f;
    /**
     * Key hint row height and icon size; rows are drawn 2 pixels shorter than HINT_ROW, leaving a
     * gap.
     */
    static final float HINT_ROW = 18f, HINT_ICON = 16f;

    /**
     * This tick's and last tick's eased value, 0 to 1, between the idle and the full bar size.
     */
    private static float presence, presenceO;
    /**
     * The same pair for the block's opacity; at 0.01 or below the block is not drawn.
     */
    private static float alpha, alphaO;
    /** The longest cooldown seen for each slotted skill since it last came off cooldown. */
    private static final Map<Identifier, Integer> COOLDOWN_TOTAL = new HashMap<>();

    private AbilityHud() {}

    private static Identifier texture(String name) {
        return Identifier.fromNamespaceAndPath("academy", "textures/guis/" + name + ".png");
    }

    @SubscribeEvent
    public static void register(RegisterGuiLayersEvent event) {
        event.registerAboveAll(LAYER, AbilityHud::draw);
    }

    /**
     * The local player's data, or null when there is no player, no synced copy or no ability,
     * which hides the whole HUD.
     */
    @Nullable
    private static PlayerAbilityData data() {
        Minecraft mc = Minecraft.getInstance();
        PlayerAbilityData data = mc.player == null ? null : AbilityCapabilities.of(mc.player).orElse(null);
        return data != null && data.hasAbility() ? data : null;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        PlayerAbilityData data = data();
        // Both fades move at IDLE_FADE_PER_SECOND, a quarter per tick.
        float step = CpHudStyle.IDLE_FADE_PER_SECOND / 20f;
        // The previous values are kept so draw can blend them with the frame's partial tick.
        presenceO = presence;
        alphaO = alpha;
        // Full size only while the ability is switched on.
        presence = approach(presence, data != null && data.isActive() ? 1f : 0f, step);
        // Always visible while active; otherwise the idle show setting decides from the current
        // and maximum CP.
        boolean shown = data != null && (data.isActive()
                || ClientSettings.cpIdleShow().visible(data.getCp(), data.getMaxCp()));
        alpha = approach(alpha, shown ? 1f : 0f, step);
        // Without data the cooldown totals are dropped; the fades above still move towards 0.
        if (data == null) {
            COOLDOWN_TOTAL.clear();
            return;
        }
        Set<Identifier> slotted = new HashSet<>();
        for (int slot = 0; slot < 4; slot++) {
            Identifier skill = data.getSlot(data.getCurrentPreset(), slot);
            if (skill == null) continue;
            slotted.add(skill);
            int left = data.getCooldown(skill);
            // A total only grows while a cooldown runs and is removed at 0: first seen at 100, it
            // stays 100 as the count falls, so 60 left reads as 0.6.
            if (left > 0) COOLDOWN_TOTAL.merge(skill, left, Math::max);
            else COOLDOWN_TOTAL.remove(skill);
        }
        // Skills no longer in the current preset's slots lose their total.
        COOLDOWN_TOTAL.keySet().retainAll(slotted);
    }

    private static float approach(float value, float target, float step) {
        // Moves by at most step and never passes the target: 0.9 towards 1 with a step of 0.25
        // gives 1.
        return value < target ? Math.min(target, value + step) : Math.max(target, value - step);
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // The fades restart from hidden, and no totals carry into the next session.
        presence = presenceO = alpha = alphaO = 0f;
        COOLDOWN_TOTAL.clear();
    }

    static void draw(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        PlayerAbilityData data = data();
        // Nothing is drawn while the game hides its HUD.
        if (mc.player == null || mc.gui.hud.isHidden() || data == null) return;
        float partial = delta.getGameTimeDeltaPartialTick(false);
        int w = mc.getWindow().getGuiScaledWidth(), h = mc.getWindow().getGuiScaledHeight();
        try {
            // Both values are blended between last tick and this one by the partial tick.
            cpBar(g, mc.font, data, w, h, Mth.lerp(partial, alphaO, alpha), Mth.lerp(partial, presenceO, presence));
            progress(g, w, h);
            keyHints(g, mc.font, data, w, h);
        } finally {
            // Later GUI drawing must not inherit the tint or the extra value.
            GuiImmediate.setShaderColor(1, 1, 1, 1);
            GuiImmediate.setExtra(0);
        }
    }

    private static void cpBar(GuiGraphicsExtractor g, Font font, PlayerAbilityData data, int w, int h, float a,
            float present) {
        // Below this the block counts as invisible and is skipped.
        if (a <= 0.01f) return;
        CpHudStyle.Display display = ClientSettings.cpDisplay();
        float idle = CpHudStyle.idleScale(ClientSettings.cpIdleSize(), ClientSettings.cpIdleCustom());
        // The idle scale from the settings and the presence together give the size used for the
        // whole block.
        float size = CpHudStyle.sizeAt(idle, present);
        float cp = data.getCp(), max = data.getMaxCp();
        // A maximum of 0 draws an empty bar instead of dividing by zero.
        float cpFill = max > 0 ? Mth.clamp(cp / max, 0, 1) : 0;
        float overloadFill = data.getMaxOverload() > 0 ? Mth.clamp(data.getOverload() / data.getMaxOverload(), 0, 1) : 0;
        long millis = Util.getMillis();
        // The refused-cast warning pulses the CP fill; a locked overload pulses its own bar.
        float cpPulse = data.safetyBlinking() ? CpHudStyle.blinkPulse(millis) : 1f;
        float overloadPulse = data.isOverloadLocked() ? CpHudStyle.blinkPulse(millis) : 1f;
        // Every transform below is undone by the pop at the end.
        g.pose().pushMatrix();
        // Scaled about the top right corner, so the idle bar shrinks into the screen corner.
        g.pose().translate(HudLayout.left(HudLayout.Node.CPBAR, w) + HudLayout.CPBAR_W,
                HudLayout.top(HudLayout.Node.CPBAR, h));
        // Block units become GUI pixels at SCALE times the size; with size 1 the 964-unit bar
        // spans 192.8 pixels.
        g.pose().scale(SCALE * size, SCALE * size);
        // Shifting left by the bar width puts the bar's right edge on the anchor.
        g.pose().translate(-BAR_W, 0);
        int textAlpha = Math.round(255 * a);
        // Gauge mode draws the whole block; otherwise only the number is drawn, in the CP row.
        if (display.gauge()) {
            // The back covers both bars, 100 units high.
            quad(g, GuiImmediate.Shader.TEX_COLOR_CUT, BACK, null, 0, 0, BAR_W, OVERLOAD_Y + OVERLOAD_H, 0, a, 0);
            // Both fills drain towards the screen edge, where the bar is anchored.
            quad(g, GuiImmediate.Shader.CPBAR_CP, CP, MASK, BAR_W * (1 - cpFill), 0, BAR_W * cpFill, CP_H,
                    1 - cpFill, a * cpPulse, 0);
            // The last argument is the phase of a 2-second cycle, 0 to 1; 1500 ms past a whole 2 s
            // gives 0.75.
            quad(g, GuiImmediate.Shader.CPBAR_OVERLOAD, OVERLOAD, MASK, BAR_W * (1 - overloadFill), OVERLOAD_Y,
                    BAR_W * overloadFill, OVERLOAD_H, 1 - overloadFill, a * overloadPulse,
                    (millis % 2000L) / 2000f);
            // Rows start at 110 and step by 43.5, so two hints end at 197, just above the number
            // block at 200.
            float y = HINTS_Y;
            for (String hint : hints(data)) {
                TerminalHud.text(g, font, hint, 0, y, BAR_W, HINT_STEP, HINT_SIZE, 2, 1, textAlpha);
                y += HINT_STEP;
            }
            if (display.number()) {
                TerminalHud.text(g, font, CpHudStyle.number(cp, max), 0, NUMBER_Y, BAR_W, NUMBER_H,
                        NUMBER_SIZE, 2, 2, textAlpha);
            }
        } else {
            // In number-only mode the number fills the CP row and takes the refused-cast pulse in
            // its alpha.
            TerminalHud.text(g, font, CpHudStyle.number(cp, max), 0, 0, BAR_W, CP_H, CP_H, 2, 1,
                    Math.round(textAlpha * cpPulse));
        }
        g.pose().popMatrix();
    }

    /** The status lines under the bar: the preset, then any reason casting is held back. */
    private static String[] hints(PlayerAbilityData data) {
        // Presets are shown counted from 1.
        String preset = Component.translatable("academy.hud.preset", data.getCurrentPreset() + 1).getString();
        // Interference wins over an overload lock, so at most one reason is shown.
        String held = data.isInterfering() ? "academy.hud.interfered"
                : data.isOverloadLocked() ? "academy.hud.overload_locked" : null;
        return held == null ? new String[] {preset} : new String[] {preset, Component.translatable(held).getString()};
    }

    /** The hold-to-recall progress of a held beetle key, centred above the hotbar. */
    private static void progress(GuiGraphicsExtractor g, int w, int h) {
        float hold = AbilityControls.beetleHold();
        if (hold <= 0) return;
        // The hold fraction goes to the shader as extra; u0 of 0 and alpha of 1 draw the whole
        // texture.
        quad(g, GuiImmediate.Shader.SKILL_PROGBAR, PROGRESS, MASK, HudLayout.left(HudLayout.Node.PROGBAR, w),
                HudLayout.top(HudLayout.Node.PROGBAR, h), HudLayout.PROGBAR_W, PROGRESS_H, 0, 1,
                Math.min(1f, hold));
    }

    /** One row per filled slot of the current preset, then the passive flight bind when shown. */
    private static void keyHints(GuiGraphicsExtractor g, Font font, PlayerAbilityData data, int w, int h) {
        float x = HudLayout.left(HudLayout.Node.KEYHINT, w), y = HudLayout.top(HudLayout.Node.KEYHINT, h);
        for (int slot = 0; slot < 4; slot++) {
            Identifier skill = data.getSlot(data.getCurrentPreset(), slot);
            if (skill == null) continue;
            int left = data.getCooldown(skill);
            Integer total = COOLDOWN_TOTAL.get(skill);
            // Fraction of the cooldown left; 0 when none runs or no total is known yet.
            float cooling = left > 0 && total != null ? Mth.clamp(left / (float) total, 0, 1) : 0;
            hint(g, font, x, y, skill, AbilityControls.slotKey(slot).getTranslatedKeyMessage().getString(),
                    ClientSkillModes.active(skill), cooling);
            y += HINT_ROW;
        }
        // Shown after the slot rows, with an empty key label unless the setting asks for one.
        Identifier passive = ClientPassiveFlight.skill(data);
        KeyHintPassiveMode mode = ClientSettings.keyHintPassive();
        if (passive != null && mode.shown()) {
            hint(g, font, x, y, passive,
                    mode.label() ? Component.translatable("academy.key_hint.passive.label").getString() : "",
                    ClientPassiveFlight.flying(passive), 0);
        }
    }

    private static void hint(GuiGraphicsExtractor g, Font font, float x, float y, Identifier skill, String key,
            boolean lit, float cooling) {
        // The background colour marks lit skills; the row stops 2 pixels short of the next one.
        g.fill(Math.round(x), Math.round(y), Math.round(x + HudLayout.KEYHINT_W), Math.round(y + HINT_ROW - 2),
                lit ? 0x6046B3FF : 0x50000000);
        Identifier icon = SkillTreeLayout.icon(skill);
        // Icons dim to half opacity while cooling.
        if (icon != null) TerminalHud.icon(g, icon, x + 1, y, HINT_ICON, HINT_ICON, cooling > 0 ? 0.5f : 1f);
        // The cooldown covers the icon from the top and shrinks as it runs out.
        if (cooling > 0) {
            // The cover's height is the cooling fraction of the icon: half the cooldown left
            // covers the top 8 of its 16 pixels.
            g.fill(Math.round(x + 1), Math.round(y), Math.round(x + 1 + HINT_ICON), Math.round(y + HINT_ICON * cooling),
                    0x90000000);
        }
        // The name gets the width between the icon and the 20-pixel key column at the right.
        TerminalHud.text(g, font, Component.translatable("academy.skill." + skill.getPath()).getString(),
                x + HINT_ICON + 4, y, HudLayout.KEYHINT_W - HINT_ICON - 24, HINT_ROW - 2, 7f, 0, 1, 255);
        TerminalHud.text(g, font, key, x + HudLayout.KEYHINT_W - 20, y, 18, HINT_ROW - 2, 7f, 2, 1, 230);
    }

    /**
     * A textured quad through {@code shader}; {@code u0} is where the texture starts across, so a
     * partial fill shows the matching part of the texture. {@code extra} feeds the shaders that read it.
     */
    private static void quad(GuiGraphicsExtractor g, GuiImmediate.Shader shader, Identifier texture,
            @Nullable Identifier second, float x, float y, float w, float h, float u0, float a, float extra) {
        // Zero-size or invisible quads draw nothing and leave the shader state as it was.
        if (w <= 0 || h <= 0 || a <= 0) return;
        GuiImmediate.setShader(shader);
        GuiImmediate.setShaderTexture(0, texture);
        if (second != null) GuiImmediate.setShaderTexture(1, second);
        GuiImmediate.setExtra(extra);
        Matrix3x2f m = GuiImmediate.matrix(g);
        GuiImmediate.Vertices v = GuiImmediate.begin(g);
        // Corners run top left, bottom left, bottom right, top right, with u from u0 to 1; with
        // cpFill 0.25 the quad starts at x 723, is 241 wide and shows the last quarter of the
        // texture.
        v.addVertex(m, x, y, 0).setUv(u0, 0).setColor(1, 1, 1, a);
        v.addVertex(m, x, y + h, 0).setUv(u0, 1).setColor(1, 1, 1, a);
        v.addVertex(m, x + w, y + h, 0).setUv(1, 1).setColor(1, 1, 1, a);
        v.addVertex(m, x + w, y, 0).setUv(1, 0).setColor(1, 1, 1, a);
        v.end();
    }
}
