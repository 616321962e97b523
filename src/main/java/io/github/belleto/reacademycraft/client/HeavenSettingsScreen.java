/*
 * Builds a scrollable list of setting rows for the Heaven skill and draws them in a scaled
 * terminal window. Each row holds suppliers for its label, value and enabled state, plus a stepper
 * that is called with -1 or +1. init centres the window, asks for a settings sync and rebuilds
 * every row. Drawing and clicking walk the same visible slice starting at `first`, and both map
 * screen coordinates into unscaled layout units through x0, y0 and SCALE. Most steppers only send
 * a keyed request and read values back from settings() every frame, while the target and
 * phenomenon selectors change local fields that other rows read.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.client.render.GuiImmediate;
import io.github.belleto.reacademycraft.skill.DarkMatter;
import io.github.belleto.reacademycraft.skill.HeavenSettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Matrix3x2fStack;

/** Settings terminal for the Heaven skill. */
public final class HeavenSettingsScreen extends Screen {
    /**
     * Layout is in unscaled units of the window texture, W by H; at SCALE 0.25 the window covers
     * 185.5 by 230.75 screen pixels.
     */
    private static final float W = 742f;
    private static final float H = 923f;
    private static final float SCALE = 0.25f;
    private static final float TEXT = 36f;
    private static final float AREA_X = 60f, AREA_Y = 120f, AREA_H = 720f;
    private static final float ROW_W = 611f, ROW_H = 60f;
    /**
     * Value controls sit at AREA_X + STEP_X = 343 for the left arrow and 343 + 50 + 220 = 613 for
     * the right one. Both boxes are 40 high and inset 10 inside each 60-high row.
     */
    private static final float STEP_X = 283f, ARROW = 50f, VALUE = 220f, BOX_Y = 10f, BOX_H = 40f;

    private final @Nullable Screen parent;
    /**
     * Rows with head set are section titles: they are drawn without arrows and skipped by click
     * handling.
     */
    private record Row(boolean head, Supplier<String> label, Supplier<String> value,
            IntConsumer step, BooleanSupplier enabled) {}
    private final List<Row> rows = new ArrayList<>();
    /**
     * Local selections that are not sent anywhere. The effect rows read target, and the phenomenon
     * rows read phenomenon, to decide which setting they show and change.
     */
    private HeavenSettings.Target target = HeavenSettings.Target.SELF;
    private HeavenSettings.Phenomenon phenomenon = HeavenSettings.Phenomenon.BURN;
    /**
     * Index of the topmost visible row; scrolling changes it and init clamps it after a rebuild.
     */
    private int first;
    private float x0, y0;

    public HeavenSettingsScreen(@Nullable Screen parent) {
        super(Component.translatable("academy.heaven_settings.title"));
        this.parent = parent;
    }
    private static String tr(String key) { return Component.translatable(key).getString(); }
    private static HeavenSettings settings() { return ClientHeavenSettings.current(); }
    /**
     * Finds now by identity, and the last match wins; if it is absent the index stays 0. floorMod
     * then wraps the step, so for three values, index 0 with dir -1 gives 2.
     */
    private static <T> T next(T[] all, T now, int dir) {
        int at = 0;
        for (int i = 0; i < all.length; i++) if (all[i] == now) at = i;
        return all[Math.floorMod(at + dir, all.length)];
    }
    private static String onOff(boolean on) { return tr("academy.heaven_settings." + (on ? "on" : "off")); }

    @Override
    protected void init() {
        super.init();
        x0 = (width - W * SCALE) / 2f; y0 = (height - H * SCALE) / 2f;
        // init runs again on resize, so each run requests a sync and clears rows first, which
        // keeps rows from being duplicated.
        ClientHeavenSettings.request("sync", "");
        rows.clear();
        head("academy.heaven_settings.section.control");
        // The stop row ignores the direction and is enabled only while Heaven is active and not in
        // passive flight.
        rows.add(new Row(false, () -> tr("academy.heaven_settings.stop"),
                () -> tr(ClientSkillModes.active(DarkMatter.HEAVEN) ? "academy.heaven_settings.stop.do"
                        : "academy.heaven_settings.stop.inactive"),
                ignored -> ClientHeavenSettings.request("stop", ""),
                () -> ClientSkillModes.active(DarkMatter.HEAVEN) && !ClientPassiveFlight.passive(
                        DarkMatter.HEAVEN)));
        head("academy.heaven_settings.section.effects");
        rows.add(new Row(false, () -> tr("academy.heaven_settings.target_select"),
                () -> tr("academy.heaven.target." + target.id()),
                dir -> target = next(HeavenSettings.Target.values(), target, dir), () -> true));
        // One row per Pair, all of them acting on the currently selected target.
        for (HeavenSettings.Pair pair : HeavenSettings.Pair.values()) rows.add(effectRow(pair));
        head("academy.heaven_settings.section.phenomena");
        rows.add(new Row(false, () -> tr("academy.heaven_settings.status_frame"),
                () -> frequencyName(settings().statusFrameFrequency()),
                dir -> ClientHeavenSettings.request("frame.status.freq", next(
                        HeavenSettings.Frequency.values(), settings().statusFrameFrequency(), dir).id()),
                ClientHeavenSettings::readable));
        rows.add(new Row(false, () -> tr("academy.heaven_settings.phenomenon_select"),
                () -> tr("academy.heaven.phenomenon." + phenomenon.id()),
                dir -> phenomenon = next(HeavenSettings.Phenomenon.values(), phenomenon, dir),
                () -> true));
        rows.add(new Row(false, () -> tr("academy.heaven_settings.phenomenon_on"),
                () -> onOff(settings().phenomenonOn(phenomenon)),
                dir -> ClientHeavenSettings.request("phen." + phenomenon.id() + ".on",
                        settings().phenomenonOn(phenomenon) ? "off" : "on"),
                ClientHeavenSettings::readable));
        rows.add(new Row(false, () -> tr("academy.heaven_settings.frequency"),
                () -> frequencyName(settings().frequency(phenomenon)),
                dir -> ClientHeavenSettings.request("phen." + phenomenon.id() + ".freq", next(
                        HeavenSettings.Frequency.values(), settings().frequency(phenomenon), dir).id()),
                ClientHeavenSettings::readable));
        // One row per target for the selected phenomenon. Pairs that HeavenSettings.allowed
        // rejects show "-" and stay disabled.
        for (HeavenSettings.Target t : HeavenSettings.Target.values()) {
            rows.add(new Row(false, () -> tr("academy.heaven.target." + t.id()),
                    () -> HeavenSettings.allowed(phenomenon, t)
                            ? onOff(settings().targets(phenomenon, t)) : "-",
                    dir -> ClientHeavenSettings.request(
                            "phen." + phenomenon.id() + ".target." + t.id(),
                            settings().targets(phenomenon, t) ? "off" : "on"),
                    () -> ClientHeavenSettings.readable()
                            && HeavenSettings.allowed(phenomenon, t)));
        }
        // Player rows are fixed when init runs, so the list changes only on the next init.
        head("academy.heaven_settings.section.players"); playerRows();
        head("academy.heaven_settings.section.display");
        // Each click changes the glow by ten percentage points in the chosen direction.
        rows.add(new Row(false, () -> tr("academy.heaven_settings.glow"),
                () -> ClientSettings.heavenGlowPercent() + "%",
                dir -> ClientSettings.setHeavenGlowPercent(
                        ClientSettings.heavenGlowPercent() + dir * 10), () -> true));
        displayToggle("academy.heaven_settings.rings", "heavenRings");
        displayToggle("academy.heaven_settings.border", "heavenBorder");
        displayToggle("academy.heaven_settings.sound", "heavenSound");
        // The rebuilt list can be shorter than before, so first is pulled back to keep the last
        // page full.
        first = Math.min(first, maxFirst());
    }

    /**
     * Headings are never enabled and their stepper does nothing.
     */
    private void head(String key) { rows.add(new Row(true, () -> tr(key), () -> "", ignored -> {}, () -> false)); }
    private void displayToggle(String key, String id) {
        rows.add(new Row(false, () -> tr(key), () -> onOff(ClientSettings.getOn(id)),
                ignored -> ClientSettings.set(id, !ClientSettings.getOn(id)), () -> true));
    }
    private static String frequencyName(HeavenSettings.Frequency frequency) {
        return tr("academy.heaven.frequency." + frequency.id());
    }
    private Row effectRow(HeavenSettings.Pair pair) {
        return new Row(false, () -> tr("academy.heaven.pair." + pair.id()), () -> {
            HeavenSettings.Choice choice = settings().choice(target, pair);
            return choice == HeavenSettings.Choice.OFF ? tr("academy.heaven_settings.off")
                    : tr("academy.heaven.effect." + HeavenSettings.Effect.of(pair, choice)
                            .name().toLowerCase(Locale.ROOT));
        }, dir -> {
            // If the next choice is not allowed for this target and pair, the stepper moves one
            // further in the same direction. Only one skip is made.
            HeavenSettings.Choice start = settings().choice(target, pair);
            HeavenSettings.Choice choice = next(HeavenSettings.Choice.values(), start, dir);
            if (!HeavenSettings.allowed(target, pair, choice))
                choice = next(HeavenSettings.Choice.values(), choice, dir);
            ClientHeavenSettings.request("effect." + target.id() + "." + pair.id(), choice.id());
        }, ClientHeavenSettings::readable);
    }

    private void playerRows() {
        // Insertion order keeps saved players first, followed by online players not already known.
        // put on an existing key refreshes the name but keeps its position.
        LinkedHashMap<UUID, String> names = new LinkedHashMap<>();
        settings().players().forEach((playerId, entry) -> names.put(playerId, entry.name()));
        if (minecraft != null && minecraft.getConnection() != null) {
            for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
                UUID id = info.getProfile().id();
                // The local player gets no row of their own.
                if (minecraft.player != null && id.equals(minecraft.player.getUUID())) continue;
                names.put(id, info.getProfile().name());
            }
        }
        // A disabled placeholder row keeps the section from being empty.
        if (names.isEmpty()) {
            rows.add(new Row(false, () -> tr("academy.heaven_settings.no_players"), () -> "-", d -> {},
                    () -> false));
        }
        names.forEach((playerId, name) -> rows.add(new Row(false, () -> name,
                () -> tr("academy.heaven.player_mode." + settings().playerMode(playerId).id()),
                dir -> ClientHeavenSettings.request("player." + playerId, next(
                        HeavenSettings.PlayerMode.values(), settings().playerMode(playerId), dir).id()),
                ClientHeavenSettings::readable)));
    }
    /**
     * 12 rows of 60 units fill AREA_H = 720 exactly.
     */
    private int visible() { return 12; }
    private int maxFirst() { return Math.max(0, rows.size() - visible()); }
    /**
     * Screen to layout units: with x0 = 100 and mx = 150, the result is 50 / 0.25 = 200.
     */
    private float ux(double mx) { return (float) ((mx - x0) / SCALE); }
    private float uy(double my) { return (float) ((my - y0) / SCALE); }
    /**
     * Half-open bounds, so adjacent boxes never both match a point on their shared edge.
     */
    private static boolean in(float x, float y, float bx, float by, float bw, float bh) {
        return x >= bx && x < bx + bw && y >= by && y < by + bh;
    }

    /**
     * Draws the texture in three slices: the top 40 units as they are, a middle band stretched
     * from texture rows 100 to 110 to fill 40..89, and the rest from row 89 down.
     */
    private static void window(GuiGraphicsExtractor pose) {
        Identifier tex = TerminalSettingsScreen.WINDOW;
        float top = 40f, bottom = 89f;
        DeveloperScreen.quad(pose, tex, 0, 0, W, top, 0, 0, 1, top / H, 1, 1, 1, 1);
        DeveloperScreen.quad(pose, tex, 0, top, W, bottom - top,
                0, 100f / H, 1, 110f / H, 1, 1, 1, 1);
        DeveloperScreen.quad(pose, tex, 0, bottom, W, H - bottom, 0, bottom / H, 1, 1, 1, 1, 1, 1);
    }

    /**
     * Left empty; extractRenderState draws the transparent background itself.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float partial) {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partial) {
        extractTransparentBackground(g);
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(x0, y0);
        pose.scale(SCALE, SCALE);
        window(g);
        TerminalHud.text(g, font, title.getString(), 40f, 40f, 571f, 49f, TEXT, 0, 1, 235);
        // The mouse is converted once so that row hover tests can use layout units.
        float x = ux(mx), y = uy(my);
        // Near the end of the list fewer than visible() rows remain, so shown is clamped to avoid
        // reading past rows.
        int shown = Math.min(rows.size() - first, visible());
        for (int i = 0; i < shown; i++) draw(g, rows.get(first + i), AREA_Y + i * ROW_H, x, y);
        pose.popMatrix();
        // Resets the shader colour so tinting does not carry into later GUI drawing.
        GuiImmediate.setShaderColor(1, 1, 1, 1);
    }

    private void draw(GuiGraphicsExtractor g, Row row, float ry, float mx, float my) {
        GuiGraphicsExtractor pose = g;
        if (row.head()) {
            TerminalHud.text(g, font, row.label().get(), AREA_X + 8f, ry, ROW_W - 8f, ROW_H,
                    TEXT, 0, 2, 200);
            DeveloperScreen.rect(pose, AREA_X, ry + ROW_H - 4f, ROW_W, 4f, 1f, 1f, 1f, 150f / 255f);
            return;
        }
        boolean enabled = row.enabled().getAsBoolean();
        // Disabled rows are drawn faded at alpha 120, and their arrows never show hover.
        int alpha = enabled ? 255 : 120;
        TerminalHud.text(g, font, row.label().get(), AREA_X + 15f, ry + BOX_Y, STEP_X - 20f, BOX_H,
                TEXT, 0, 1, alpha);
        float left = AREA_X + STEP_X, right = left + ARROW + VALUE;
        box(g, "<", left, ry, enabled && in(mx, my, left, ry + BOX_Y, ARROW, BOX_H), alpha);
        TerminalHud.text(g, font, row.value().get(), left + ARROW, ry + BOX_Y, VALUE, BOX_H,
                TEXT, 1, 1, alpha);
        box(g, ">", right, ry, enabled && in(mx, my, right, ry + BOX_Y, ARROW, BOX_H), alpha);
    }

    private void box(GuiGraphicsExtractor g, String text, float x, float ry, boolean hover,
            int alpha) {
        // Arrow boxes are grey 51/255, brightening to 85/255 under the mouse.
        float c = (hover ? 85 : 51) / 255f;
        DeveloperScreen.rect(g, x, ry + BOX_Y, ARROW, BOX_H, c, c, c, 1f);
        TerminalHud.text(g, font, text, x, ry + BOX_Y, ARROW, BOX_H, TEXT, 1, 1, alpha);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        int button = event.button();
        // Only the left button steps rows. The hit boxes repeat the geometry used in draw and box,
        // so both must change together.
        if (button == 0) {
            float x = ux(mx), y = uy(my);
            int shown = Math.min(rows.size() - first, visible());
            for (int i = 0; i < shown; i++) {
                Row row = rows.get(first + i);
                float ry = AREA_Y + i * ROW_H;
                // Headings and disabled rows ignore clicks even when the pointer is over their
                // arrow area.
                if (row.head() || !row.enabled().getAsBoolean()) continue;
                if (in(x, y, AREA_X + STEP_X, ry + BOX_Y, ARROW, BOX_H)) {
                    row.step().accept(-1);
                    return true;
                }
                if (in(x, y, AREA_X + STEP_X + ARROW + VALUE, ry + BOX_Y, ARROW, BOX_H)) {
                    row.step().accept(1);
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double delta) {
        // Moves one row per event whatever the delta's size; a positive delta scrolls toward the
        // top. The event is always reported as handled.
        if (delta != 0) first = Mth.clamp(first - (int) Math.signum(delta), 0, maxFirst());
        return true;
    }

    /**
     * Returns to the screen that opened this one, which may be null.
     */
    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
