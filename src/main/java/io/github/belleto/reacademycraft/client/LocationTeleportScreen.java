/*
 * Shows the server's saved locations as scrollable rows and turns clicks into LocationRequest
 * packets. init asks for the list, and receive later replaces it, marks it loaded and clamps the
 * scroll offset. Rendering and click handling use the same geometry helpers (x0, visible, saveY)
 * and the same button offsets, so the area tested for a click is the area drawn. Only places in
 * the player's current dimension show a distance and CP cost and get a working teleport button.
 * Delete and save stay on the screen; teleport closes it.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.LocationList;
import io.github.belleto.reacademycraft.network.LocationRequest;
import io.github.belleto.reacademycraft.skill.LocationTeleport;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The Location Teleport screen: the saved places with their distance and CP cost (or their dimension,
 * when elsewhere), a button to teleport to each and one to delete it, and one to save the player's
 * position. The list is the server's, asked for on opening and sent back after every request.
 */
public final class LocationTeleportScreen extends Screen {
    /**
     * GUI units: W is the panel width, ROW_H each row's height, BUTTON the square button width,
     * TOP the first row's y.
     */
    private static final int W = 260, ROW_H = 14, BUTTON = 16, TOP = 34;
    /**
     * Empty until the first reply arrives; loaded tells that apart from a list that really is
     * empty, so the placeholder can say loading or empty.
     */
    private List<LocationTeleport.Location> locations = List.of();
    private boolean loaded;
    /**
     * Index of the top visible row, kept within 0..maxFirst() by scrolling and by receive.
     */
    private int first;

    public LocationTeleportScreen() {
        super(Component.translatable("academy.skill.location_teleport"));
    }

    /** Opens the screen; the location slot key calls this. */
    public static void open() {
        Minecraft.getInstance().gui.setScreen(new LocationTeleportScreen());
    }

    /** A list for a screen that is no longer open is dropped. */
    public static void receive(LocationList list) {
        // Only the current screen is updated, so a reply that arrives after the player closed or
        // switched screens does nothing.
        if (Minecraft.getInstance().gui.screen() instanceof LocationTeleportScreen screen) {
            screen.locations = list.locations();
            screen.loaded = true;
            // A shorter list can leave first past the end; e.g. first 5 with 3 places and 10
            // visible rows gives maxFirst 0, so first becomes 0.
            screen.first = Math.min(screen.first, screen.maxFirst());
        }
    }

    private static void request(int action, int index) {
        // With no connection the request is silently dropped.
        if (Minecraft.getInstance().getConnection() != null) {
            ClientPacketDistributor.sendToServer(new LocationRequest(action, index));
        }
    }

    @Override
    protected void init() {
        // init runs on opening and on every resize, so each of these asks for the list again; -1
        // because LIST names no entry.
        request(LocationRequest.LIST, -1);
    }

    private int x0() {
        return (width - W) / 2;
    }

    private int visible() {
        // Rows that fit between TOP and a 40-unit bottom margin, at least one; e.g. height 240
        // gives (240 - 34 - 40) / 14 = 11 rows.
        return Math.max(1, (height - TOP - 40) / ROW_H);
    }

    private int maxFirst() {
        // Largest offset that still fills the view; 0 when every place fits.
        return Math.max(0, locations.size() - visible());
    }

    /** The save button's top, under the last visible row. */
    private int saveY() {
        return TOP + visible() * ROW_H + 6;
    }

    private static String tr(String key) {
        return Component.translatable(key).getString();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partial) {
        extractTransparentBackground(g);
        int x0 = x0();
        // The backdrop reaches from above the title to below the save button, so it grows with the
        // number of visible rows.
        g.fill(x0 - 6, TOP - 24, x0 + W + 6, saveY() + ROW_H + 6, 0xC0101820);
        g.text(font, title.getString(), x0, TOP - 18, 0xFFFFFFFF, true);
        if (locations.isEmpty()) {
            g.text(font, tr(loaded ? "academy.location.empty" : "academy.location.loading"), x0, TOP + 3, 0xFF909090, false);
        }
        // Proficiency feeds the CP cost; with no player data it counts as 0.
        PlayerAbilityData data = minecraft.player == null ? null : AbilityCapabilities.of(minecraft.player).orElse(null);
        float p = data == null ? 0F : data.getProficiency(LocationTeleport.ID);
        // At most visible() rows starting at first, stopping early at the end of the list.
        for (int i = 0; i < visible() && first + i < locations.size(); i++) {
            LocationTeleport.Location place = locations.get(first + i);
            int y = TOP + i * ROW_H;
            if (in(mx, my, x0, y, W, ROW_H)) g.fill(x0, y, x0 + W, y + ROW_H - 1, 0x30FFFFFF);
            g.text(font, font.plainSubstrByWidth(place.name(), 110), x0 + 2, y + 3, 0xFFFFFFFF, false);
            // Distance only means something in the same dimension, so here also decides whether
            // the teleport button is enabled.
            boolean here = minecraft.level != null && minecraft.level.dimension().identifier().equals(place.dimension());
            String info = place.dimension().toString();
            if (here && minecraft.player != null) {
                double distance = minecraft.player.position().distanceTo(new Vec3(place.x(), place.y(), place.z()));
                // Both figures are rounded for display, but the cost uses the unrounded distance;
                // e.g. 123.6 blocks shows as 124m.
                info = Math.round(distance) + "m  CP " + Math.round(LocationTeleport.consumption(p, distance));
            }
            g.text(font, font.plainSubstrByWidth(info, 100), x0 + 116, y + 3, here ? 0xFFB0D8FF : 0xFF808080, false);
            // Teleport sits two buttons plus a 2-unit gap from the right edge, and delete sits
            // flush right; mouseClicked tests the same offsets.
            button(g, ">", x0 + W - 2 * BUTTON - 2, y, here, mx, my);
            button(g, "x", x0 + W - BUTTON, y, true, mx, my);
        }
        int saveW = font.width(tr("academy.location.save")) + 10;
        // The save button is as wide as its translated label plus 10; mouseClicked computes the
        // same width, and the button is enabled only below 64 places.
        button(g, tr("academy.location.save"), x0, saveY(), saveW, locations.size() < 64, mx, my);
    }

    private void button(GuiGraphicsExtractor g, String text, int x, int y, boolean enabled, int mx, int my) {
        button(g, text, x, y, BUTTON, enabled, mx, my);
    }

    private void button(GuiGraphicsExtractor g, String text, int x, int y, int w, boolean enabled, int mx, int my) {
        // Hover highlight only on enabled buttons; the fill stops one unit short of the row
        // height, leaving a line between rows.
        g.fill(x, y, x + w, y + ROW_H - 1, enabled && in(mx, my, x, y, w, ROW_H) ? 0xFF556070 : 0xFF333A44);
        g.text(font, text, x + (w - font.width(text)) / 2, y + 3, enabled ? 0xFFFFFFFF : 0xFF707070, false);
    }

    private static boolean in(double x, double y, int bx, int by, int bw, int bh) {
        // Half-open bounds, so a point on the right or bottom edge belongs to the next area.
        return x >= bx && x < bx + bw && y >= by && y < by + bh;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled here.
        if (event.button() != 0) return super.mouseClicked(event, doubleClick);
        double mx = event.x(), my = event.y();
        int x0 = x0();
        if (in(mx, my, x0, saveY(), font.width(tr("academy.location.save")) + 10, ROW_H)) {
            // At 64 places the click is still consumed, but no request goes out.
            if (locations.size() < 64) request(LocationRequest.SAVE, -1);
            return true;
        }
        for (int i = 0; i < visible() && first + i < locations.size(); i++) {
            int y = TOP + i * ROW_H, index = first + i;
            // index is the row's position in the whole list, not in the visible window.
            if (in(mx, my, x0 + W - BUTTON, y, BUTTON, ROW_H)) {
                request(LocationRequest.DELETE, index);
                return true;
            }
            // Repeats the dimension check from rendering, so a greyed teleport button ignores
            // clicks.
            if (in(mx, my, x0 + W - 2 * BUTTON - 2, y, BUTTON, ROW_H) && minecraft.level != null
                    && minecraft.level.dimension().identifier().equals(locations.get(index).dimension())) {
                request(LocationRequest.TELEPORT, index);
                // Teleport closes the screen; delete keeps it open for the refreshed list.
                onClose();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double delta) {
        // One row per scroll event, whatever the delta's size; a positive delta lowers first,
        // clamped to 0..maxFirst().
        if (delta != 0) first = Mth.clamp(first - (int) Math.signum(delta), 0, maxFirst());
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the list is open.
        return false;
    }
}
