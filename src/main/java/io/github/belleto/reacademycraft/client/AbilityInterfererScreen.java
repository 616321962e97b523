/*
 * Shows and edits the ability interferer's whitelist through its menu. The list drawn is always
 * read from the menu, which sync packets fill through receive. Edits never change that list
 * locally: they send the whole new list under the menu's container id, so the display changes only
 * once a sync comes back. Drawing and clicks share one coordinate system of window units, scaled
 * by SCALE around the centred window. The scroll offset is clamped while drawing and reused by the
 * next click.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import io.github.belleto.reacademycraft.client.render.GuiImmediate;
import io.github.belleto.reacademycraft.network.InterfererWhitelist;
import io.github.belleto.reacademycraft.network.InterfererWhitelistSync;
import io.github.belleto.reacademycraft.world.AcademyContent;
import io.github.belleto.reacademycraft.world.menu.AbilityInterfererMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The interferer's whitelist: the names it spares, each with a remove box, and a field to add one.
 * Every edit sends the whole new list; the list shown is the menu's, as the server last synced it.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class AbilityInterfererScreen extends Screen implements MenuAccess<AbilityInterfererMenu> {
    /**
     * Window and text sizes in window units; SCALE turns them into GUI pixels, so the 742-unit
     * window is 185.5 pixels wide.
     */
    static final float W = 742f, H = 923f, SCALE = .25f, TEXT = 36f;
    static final float AREA_X = 60f, AREA_Y = 120f, ROW_W = 611f, ROW_H = 60f, BOX = 40f;
    /**
     * The remove and add boxes sit 15 units in from the row's right end, at 616.
     */
    static final float BOX_X = AREA_X + ROW_W - BOX - 15f;
    /**
     * Rows shown at once, the most names the screen will add, and the most characters that can be
     * typed.
     */
    static final int VISIBLE = 10, MAX_NAMES = 64, MAX_NAME = 64;
    /** The add field sits in the last row of the area. */
    static final float FIELD_Y = AREA_Y + (VISIBLE + 1) * ROW_H;

    private final AbilityInterfererMenu menu;
    /**
     * Text in the add field, not yet sent.
     */
    private String typed = "";
    /**
     * Top left corner of the window in GUI pixels, set by init.
     */
    private float x0, y0;
    /**
     * Index of the first name shown.
     */
    private int first;

    public AbilityInterfererScreen(AbilityInterfererMenu menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @SubscribeEvent
    public static void registerScreen(RegisterMenuScreensEvent event) {
        event.register(AcademyContent.INTERFERER_MENU.get(), AbilityInterfererScreen::new);
    }

    /** Applied to the open menu with the same container id, as {@link InterfererWhitelist#accept} does. */
    public static void receive(InterfererWhitelistSync packet) {
        // Wraps the synced names in an InterfererWhitelist and lets its accept apply them to the
        // local player.
        new InterfererWhitelist(packet.containerId(), packet.names()).accept(Minecraft.getInstance().player);
    }

    @Override
    public AbilityInterfererMenu getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        // Centres the scaled window; the game runs init again on resize, so it stays centred.
        x0 = (width - W * SCALE) / 2f;
        y0 = (height - H * SCALE) / 2f;
    }

    private void send(List<String> names) {
        // The container id lets the receiver match the list to this menu.
        ClientPacketDistributor.sendToServer(new InterfererWhitelist(menu.containerId, names));
    }

    /**
     * Adds the stripped name; an empty name, a duplicate or a full list of 64 sends nothing and
     * leaves the text in the field.
     */
    private void add() {
        String name = typed.strip();
        List<String> names = new ArrayList<>(menu.whitelist());
        if (name.isEmpty() || names.contains(name) || names.size() >= MAX_NAMES) return;
        names.add(name);
        send(names);
        typed = "";
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float partial) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partial) {
        extractTransparentBackground(g);
        g.pose().pushMatrix();
        g.pose().translate(x0, y0);
        g.pose().scale(SCALE, SCALE);
        AbilitySettingsScreen.window(g);
        TerminalHud.text(g, font, title.getString(), 40f, 40f, 571f, 49f, TEXT, 0, 1, 235);
        // Mouse position in window units, used for the hover shading.
        float x = ux(mx), y = uy(my);
        List<String> names = menu.whitelist();
        // Clamped here because the list can shrink between frames; with 12 names, first stays
        // within 0 to 2.
        first = Mth.clamp(first, 0, Math.max(0, names.size() - VISIBLE));
        if (names.isEmpty()) {
            TerminalHud.text(g, font, Component.translatable("academy.interferer.empty").getString(),
                    AREA_X + 15f, AREA_Y, ROW_W - 30f, ROW_H, TEXT, 0, 1, 160);
        }
        // At most VISIBLE rows, fewer near the end of the list.
        for (int i = 0; i < Math.min(VISIBLE, names.size() - first); i++) {
            float ry = AREA_Y + i * ROW_H;
            TerminalHud.text(g, font, names.get(first + i), AREA_X + 15f, ry, BOX_X - AREA_X - 30f, ROW_H, TEXT, 0, 1, 255);
            box(g, "x", ry, x, y);
            DeveloperScreen.rect(g, AREA_X, ry + ROW_H - 2f, ROW_W, 2f, 1f, 1f, 1f, .15686275f);
        }
        // FIELD_Y is 780, so the field sits below the ten rows, which end at 720.
        DeveloperScreen.rect(g, AREA_X, FIELD_Y + 10f, BOX_X - AREA_X - 15f, BOX, .2f, .2f, .2f, 1f);
        // The underscore marks the cursor at the end of the text.
        TerminalHud.text(g, font, typed + "_", AREA_X + 15f, FIELD_Y + 10f, BOX_X - AREA_X - 45f, BOX, TEXT, 0, 1, 255);
        box(g, "+", FIELD_Y, x, y);
        g.pose().popMatrix();
        // Restores the shader colour so later GUI drawing is not tinted.
        GuiImmediate.setShaderColor(1, 1, 1, 1);
    }

    private void box(GuiGraphicsExtractor g, String text, float ry, float x, float y) {
        // A hovered box is drawn lighter.
        float c = (in(x, y, BOX_X, ry + 10f, BOX, BOX) ? 85 : 51) / 255f;
        DeveloperScreen.rect(g, BOX_X, ry + 10f, BOX, BOX, c, c, c, 1f);
        TerminalHud.text(g, font, text, BOX_X, ry + 10f, BOX, BOX, TEXT, 1, 1, 255);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        float x = ux(event.x()), y = uy(event.y());
        if (event.button() == 0) {
            List<String> names = menu.whitelist();
            // Uses first from the last frame, so a click removes the name the player saw in that
            // row.
            for (int i = 0; i < Math.min(VISIBLE, names.size() - first); i++) {
                if (in(x, y, BOX_X, AREA_Y + i * ROW_H + 10f, BOX, BOX)) {
                    List<String> rest = new ArrayList<>(names);
                    // Removes by position, first + i, not by name.
                    rest.remove(first + i);
                    send(rest);
                    return true;
                }
            }
            if (in(x, y, BOX_X, FIELD_Y + 10f, BOX, BOX)) {
                add();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Scrolling up, with positive scrollY, lowers first; the upper limit is applied at the
        // next draw.
        first = Math.max(0, first - (int) Math.signum(scrollY));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Backspace drops the last char; with empty text the key is passed on.
        if (event.key() == InputConstants.KEY_BACKSPACE && !typed.isEmpty()) {
            typed = typed.substring(0, typed.length() - 1);
            return true;
        }
        // Enter adds the name, as the + box does.
        if (event.key() == InputConstants.KEY_RETURN) {
            add();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        String c = Character.toString(event.codepoint());
        // Control characters are refused, and a character that would push the text past 64 chars
        // is dropped.
        if (Character.isISOControl(event.codepoint()) || typed.length() + c.length() > MAX_NAME) return false;
        typed += c;
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    @Override
    public void onClose() {
        // Closes the player's container before the screen itself.
        if (minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }

    private float ux(double mx) {
        // Inverse of the translate and scale used for drawing.
        return (float) ((mx - x0) / SCALE);
    }

    private float uy(double my) {
        return (float) ((my - y0) / SCALE);
    }

    private static boolean in(float x, float y, float bx, float by, float bw, float bh) {
        return x >= bx && x < bx + bw && y >= by && y < by + bh;
    }
}
