/*
 * Turns the player's mouse look into a cursor over a HUD grid of terminal apps. tick flips the
 * shared open flag from the key and forces it off whenever a screen is up or the player is gone.
 * open records the view and centres the cursor, and afterMouseMovement then undoes each frame's
 * turn and feeds it into the cursor. click and draw each rebuild the filtered app list and map the
 * cursor to a cell through hovered, so the cursor bounds, the grid size and the hover index all
 * come from the same list. icon and text are drawing helpers that other screens also use.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.client.render.GuiImmediate;
import io.github.belleto.reacademycraft.skill.AbilityCategory;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.terminal.TerminalApp;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.joml.Matrix3x2f;

/**
 * The terminal: a grid of the apps ClientTerminal holds, over the HUD, not a screen, so the player keeps moving while it is open. The
 * view is held still and the mouse's turn moves the terminal's cursor instead; a left click opens the app
 * under it, a right click or the terminal key closes it. Also the text helper of the terminal-style
 * screens.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class TerminalHud {
    /** GLFW's left Alt. */
    private static final int LEFT_ALT = 342;
    /**
     * The terminal key, registered by register and polled in tick; it can be rebound from its Left
     * Alt default.
     */
    private static final KeyMapping KEY = new KeyMapping("key.academy.terminal", LEFT_ALT, KeyMapping.Category.GAMEPLAY);
    /** Cursor pixels per degree of mouse turn. */
    static final float SENSITIVITY = 1.5f;
    static final int COLUMNS = 3;
    /**
     * Grid layout in GUI pixels: each cell is CELL square, with an ICON-sized icon near its top
     * and the title below it, and PAD is the backdrop's margin around the grid.
     */
    static final float CELL = 44f, ICON = 24f, PAD = 6f;

    /**
     * Whether an app on the terminal is offered: the ability settings need an ability, vector analysis
     * needs vector manipulation; the other apps are always offered.
     */
    private static boolean shown(TerminalApp app, @Nullable PlayerAbilityData data) {
        return switch (app.kind()) {
            case ABILITY_SETTINGS -> data != null && data.hasAbility();
            // The category id is the receiver of equals, so any ability id other than the vector
            // manipulation one gives false.
            case VECTOR_ANALYSIS -> data != null && data.hasAbility() && AbilityCategory.VECMANIP.id().equals(data.getAbility());
            default -> true;
        };
    }

    /**
     * The two settings apps reuse their screens' icons; every other app loads
     * academy:textures/guis/icons/<name>.png, so a new app needs a texture under its name.
     */
    private static Identifier icon(TerminalApp app) {
        return switch (app.kind()) {
            case ABILITY_SETTINGS -> AbilitySettingsScreen.ICON;
            case VECTOR_ANALYSIS -> VectorAnalysisScreen.ICON;
            default -> Identifier.fromNamespaceAndPath("academy", "textures/guis/icons/" + app.name() + ".png");
        };
    }

    /**
     * Shared by tick, afterMouseMovement, click and draw; it is changed only by open and close.
     */
    private static boolean open;
    /** The view held while open. */
    private static float yaw, pitch;
    /** Cursor in GUI pixels from the grid's centre. */
    private static float cursorX, cursorY;

    private TerminalHud() {}

    public static boolean isOpen() {
        return open;
    }

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(KEY);
    }

    /** The apps ClientTerminal holds that are offered now. */
    private static List<TerminalApp> apps() {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no player, data is null and shown hides both ability-dependent apps.
        PlayerAbilityData data = player == null ? null : AbilityCapabilities.of(player).orElse(null);
        // The list is filtered again on every call, so its size and indices can change from frame
        // to frame. Callers take an index and the app it points to from the same returned list.
        return ClientTerminal.apps().stream().filter(app -> shown(app, data)).toList();
    }

    static void open() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Only a player who has the terminal can open it.
        if (player == null || !ClientTerminal.installed()) return;
        open = true;
        // The held view that afterMouseMovement snaps back to; the cursor restarts at the grid
        // centre.
        yaw = player.getYRot();
        pitch = player.getXRot();
        cursorX = cursorY = 0;
    }

    static void close() {
        open = false;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        boolean usable = mc.player != null && mc.gui.screen() == null;
        // Every queued press is consumed here, so two presses in one tick open and then close
        // again. A press made while a screen is up opens nothing and is not kept.
        while (KEY.consumeClick()) {
            if (open) close();
            else if (usable) open();
        }
        // Any screen (an app, chat, the pause menu) or a lost player takes the terminal down.
        if (open && !usable) close();
    }

    /** Runs after the game turned the view by this frame's mouse movement: the turn moves the cursor. */
    public static void afterMouseMovement() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (!open || player == null) return;
        // The turn is the gap between the rotation the game just applied and the held view; e.g.
        // turning 10 degrees right gives dYaw 10, which moves the cursor 15 pixels right.
        float dYaw = player.getYRot() - yaw, dPitch = player.getXRot() - pitch;
        if (dYaw == 0f && dPitch == 0f) return;
        player.setYRot(yaw);
        player.setXRot(pitch);
        // The previous-tick rotations shift by the same turn, so interpolation between them and
        // the restored view shows no jump.
        player.yRotO -= dYaw;
        player.xRotO -= dPitch;
        int count = apps().size();
        float halfW = gridWidth(count) / 2f, halfH = gridHeight(count) / 2f;
        // The cursor is clamped to the grid's half extents; e.g. 4 apps make a 132 by 88 grid,
        // which keeps the cursor within ±66 and ±44.
        cursorX = Mth.clamp(cursorX + dYaw * SENSITIVITY, -halfW, halfW);
        cursorY = Mth.clamp(cursorY + dPitch * SENSITIVITY, -halfH, halfH);
    }

    private static float gridWidth(int count) {
        // The width covers only the columns in use, and at least one cell when empty: 1 app gives
        // 44, 5 apps give 132.
        return Math.max(1, Math.min(COLUMNS, count)) * CELL;
    }

    private static float gridHeight(int count) {
        // Rows come from ceiling division, with at least one: 4 apps give (4 + 2) / 3 = 2 rows, 88
        // pixels.
        return Math.max(1, (count + COLUMNS - 1) / COLUMNS) * CELL;
    }

    /** The app cell under the cursor, or -1. */
    private static int hovered(int count) {
        // Shifts from centre-based coordinates to the grid's top-left, then floors to cells; floor
        // rather than a cast puts -0.5 in column -1.
        float x = cursorX + gridWidth(count) / 2f, y = cursorY + gridHeight(count) / 2f;
        int column = (int) Math.floor(x / CELL), row = (int) Math.floor(y / CELL);
        int index = row * COLUMNS + column;
        // Empty cells in the last row give -1; e.g. with 4 apps, cursor (0, 30) gives x 66, y 74,
        // column 1, row 1 and index 4, which is not below count. The clamp lets x reach the full
        // width, which the column bound rejects.
        return column >= 0 && column < COLUMNS && row >= 0 && index < count ? index : -1;
    }

    @SubscribeEvent
    public static void click(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (!open || mc.gui.screen() != null) return;
        // The terminal owns the buttons while open, so no click also swings or uses an item.
        event.setCanceled(true);
        // Only a press (GLFW action 1) acts; releases are still cancelled above, so no half of the
        // click reaches the game.
        if (event.getAction() != 1) return;
        List<TerminalApp> apps = apps();
        int index = hovered(apps.size());
        if (event.getButton() == 1) {
            // Shift (GLFW modifier bit 1) with a right click takes the app under the cursor off the
            // terminal; /academy terminal install puts every app back.
            if ((event.getModifiers() & 1) != 0 && index >= 0) ClientTerminal.setApp(apps.get(index), false);
            else close();
        } else if (event.getButton() == 0) {
            // A left click on an empty cell does nothing and leaves the terminal open. Otherwise
            // the flag is cleared before ClientTerminal opens the app.
            if (index >= 0) {
                close();
                ClientTerminal.open(apps.get(index));
            }
        }
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the flag so the terminal never carries into the next session.
        close();
    }

    @SubscribeEvent
    public static void draw(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // A hidden HUD hides the grid, but the terminal stays open and keeps holding the view.
        if (!open || mc.player == null || mc.gui.hud.isHidden()) return;
        GuiGraphicsExtractor g = event.getGuiGraphics();
        List<TerminalApp> apps = apps();
        int count = apps.size();
        float w = gridWidth(count), h = gridHeight(count);
        // The grid is centred in the GUI-scaled window, and the backdrop reaches PAD beyond it on
        // every side.
        float x0 = (mc.getWindow().getGuiScaledWidth() - w) / 2f, y0 = (mc.getWindow().getGuiScaledHeight() - h) / 2f;
        g.fill(Math.round(x0 - PAD), Math.round(y0 - PAD), Math.round(x0 + w + PAD), Math.round(y0 + h + PAD), 0xA0101418);
        int hover = hovered(count);
        for (int i = 0; i < count; i++) {
            // A cell's origin comes from its index, as column i % 3 and row i / 3; e.g. index 4
            // sits at x0 + 44, y0 + 44.
            float cx = x0 + (i % COLUMNS) * CELL, cy = y0 + (float) (i / COLUMNS) * CELL;
            if (i == hover) g.fill(Math.round(cx), Math.round(cy), Math.round(cx + CELL), Math.round(cy + CELL), 0x40FFFFFF);
            icon(g, icon(apps.get(i)), cx + (CELL - ICON) / 2f, cy + 4f, ICON, ICON, i == hover ? 1f : 0.8f);
            // The title fills the 14 px strip under the icon (CELL - ICON - 8) at size 6, cut to
            // the cell width; the hovered cell draws brighter.
            text(g, mc.font, Component.translatable(apps.get(i).titleKey()).getString(), cx + 1f, cy + ICON + 6f, CELL - 2f, CELL - ICON - 8f, 6f, 1, 1,
                    i == hover ? 255 : 190);
        }
        if (count == 0) {
            text(g, mc.font, Component.translatable("academy.terminal.empty").getString(), x0, y0, w, h, 7f, 1, 1, 200);
        }
        // The cursor dot uses the same centre-based offset as hovered, turned into screen pixels,
        // so the dot always sits over the cell that a click would pick.
        float px = x0 + w / 2f + cursorX, py = y0 + h / 2f + cursorY;
        g.fill(Math.round(px) - 1, Math.round(py) - 1, Math.round(px) + 2, Math.round(py) + 2, 0xFFFFFFFF);
    }

    /** A whole texture as a quad in the current pose, tinted white at {@code alpha}. */
    static void icon(GuiGraphicsExtractor g, Identifier texture, float x, float y, float w, float h, float alpha) {
        // Texture slot 0 is bound to the given texture, and the UVs span 0 to 1, so the whole
        // image is stretched onto w by h. Corners go top-left, bottom-left, bottom-right,
        // top-right.
        GuiImmediate.setShader(GuiImmediate.Shader.TEX_COLOR_CUT);
        GuiImmediate.setShaderTexture(0, texture);
        Matrix3x2f m = GuiImmediate.matrix(g);
        GuiImmediate.Vertices v = GuiImmediate.begin(g);
        v.addVertex(m, x, y, 0).setUv(0, 0).setColor(1, 1, 1, alpha);
        v.addVertex(m, x, y + h, 0).setUv(0, 1).setColor(1, 1, 1, alpha);
        v.addVertex(m, x + w, y + h, 0).setUv(1, 1).setColor(1, 1, 1, alpha);
        v.addVertex(m, x + w, y, 0).setUv(1, 0).setColor(1, 1, 1, alpha);
        v.end();
    }

    /**
     * Draws {@code s} in the box (x, y, w, h) of the current pose at font size {@code size} (the font's 9 px
     * line drawn size / 9 times), cut to the box width. alignX 0 left, 1 centre, 2 right; alignY 0 top,
     * 1 middle, 2 bottom; alpha 0..255.
     */
    public static void text(GuiGraphicsExtractor g, Font font, String s, float x, float y, float w, float h,
            float size, int alignX, int alignY, int alpha) {
        // Widths are measured at the font's own size, so they scale by size / 9. E.g. size 6 gives
        // 0.667, so a 42 px box takes 63 unscaled pixels of text. Text that is too long is cut,
        // never wrapped.
        float scale = size / 9f;
        if (font.width(s) * scale > w) s = font.plainSubstrByWidth(s, (int) (w / scale));
        float tw = font.width(s) * scale;
        float tx = alignX == 1 ? x + (w - tw) / 2f : alignX == 2 ? x + w - tw : x;
        // Vertical centring uses size as the height of the line.
        float ty = alignY == 1 ? y + (h - size) / 2f : alignY == 2 ? y + h - size : y;
        // Push and pop keep this translate and scale from leaking into later drawing.
        g.pose().pushMatrix();
        g.pose().translate(tx, ty);
        g.pose().scale(scale, scale);
        // Alpha is clamped to 0..255 and shifted into the top byte of a white colour.
        g.text(font, s, 0, 0, (Mth.clamp(alpha, 0, 255) << 24) | 0xFFFFFF, false);
        g.pose().popMatrix();
    }
}
