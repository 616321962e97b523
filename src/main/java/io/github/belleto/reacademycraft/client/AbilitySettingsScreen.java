/*
 * Draws and runs a scrollable settings window for the player's ability, built from rows that
 * AbilitySettingsVisibility derives from the local player's ability data and the measured analysis
 * entries. The row list is rebuilt on init and on every tick. Each row kind is drawn by drawRow
 * and hit-tested in mouseClicked at the same design-pixel positions, which map to screen space
 * through x0, y0 and SCALE. Server-held settings are read and changed through ClientSkillSettings,
 * which reports whether values have arrived, whether they can be read and whether a request is
 * pending; client-only choices go through ClientSettings. One scroll fraction, progressBar, is
 * shared by drawing, scrollbar dragging, wheel scrolling and refresh, and is turned into the index
 * of the first shown row.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.logging.LogUtils;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.client.render.GuiImmediate;
import io.github.belleto.reacademycraft.network.VectorAnalysisSync;
import io.github.belleto.reacademycraft.skill.AbilitySettings;
import io.github.belleto.reacademycraft.skill.AbilitySettingsVisibility;
import io.github.belleto.reacademycraft.skill.DarkMatterBeetles;
import io.github.belleto.reacademycraft.skill.ElectronMissile;
import io.github.belleto.reacademycraft.skill.ElectronMissileTargetKind;
import io.github.belleto.reacademycraft.skill.PassiveSkills;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.skill.ReflectionDirection;
import io.github.belleto.reacademycraft.skill.SafetyPriority;
import io.github.belleto.reacademycraft.skill.SkillTreeLayout;
import io.github.belleto.reacademycraft.skill.VectorAnalysis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * The ability settings app screen. Layout values are in design pixels and are drawn scaled by {@link #SCALE}.
 */
public final class AbilitySettingsScreen extends Screen {
    /**
     * Window size in design pixels. At SCALE 0.25 the 742 by 923 window covers 185.5 by 230.75
     * screen pixels, and init uses these scaled sizes to centre it.
     */
    static final float W = 742f, H = 923f, SCALE = 0.25f;
    /**
     * The list starts at AREA_X, AREA_Y. Ordinary rows are ROW_H tall and gap rows GAP tall, as
     * height() chooses.
     */
    static final float TEXT = 36f, AREA_X = 60f, AREA_Y = 120f, AREA_H = 720f, ROW_W = 611f, ROW_H = 60f, GAP = 20f;
    /**
     * Option buttons sit OPTION_Y below a row's top and are OPTION_H tall, so a 60-pixel row
     * leaves 10 pixels under them. The second button starts at OPTION_X + OPTION_W + OPTION_GAP =
     * 395.
     */
    static final float OPTION_X = 170f, OPTION_W = 215f, OPTION_GAP = 10f, OPTION_Y = 10f, OPTION_H = 40f;
    /**
     * CHECK_Y centres the 35-pixel checkbox in a 60-pixel row: 12.5 + 35 + 12.5 = 60.
     */
    static final float CHECK_X = 550f, CHECK_Y = 12.5f, CHECK = 35f;
    /**
     * Step controls put a left arrow at STEP_X, the value box after it and the right arrow at
     * STEP_X + STEP_ARROW + STEP_VALUE = 553. Full-width action buttons span 2 * 50 + 220 = 320.
     */
    static final float STEP_X = 283f, STEP_ARROW = 50f, STEP_VALUE = 220f;
    static final float PASSIVE_X = 290f, PASSIVE_W = 155f;
    /**
     * Values that passive rows write to the server; they also build those buttons' label keys.
     */
    static final String[] PASSIVE_MODES = {"active", "passive"};
    /**
     * Height of the scrolling part of the list. The status row is drawn right below it, at AREA_Y
     * + VIEW_H = 780.
     */
    static final float VIEW_H = 660f;
    private final Screen parent;
    /**
     * Current rows, replaced as a whole by refresh(). Drawing and click handling index into it by
     * the same positions.
     */
    private final List<AbilitySettingsVisibility.Row> rows = new ArrayList<>();
    /**
     * Safety-order preset being viewed, or -1 until orderPreset() first loads it from the player
     * data.
     */
    private int orderPreset = -1;
    static final float ORDER_ICON_X = 70f, ORDER_NAME_X = 120f, ORDER_RUN_X = 450f, ORDER_UP_X = 493f;
    static final float ORDER_BUTTON = 50f;
    /**
     * x0 and y0 are the screen position of the window's design origin. progressBar is the scroll
     * position, from 0 (top) to 1 (last page). dragging is set while the scrollbar thumb is held.
     */
    private float x0, y0, progressBar;
    private boolean dragging;
    /**
     * Vertical limits of the title band, which window() uses to split the window texture.
     */
    static final float TITLE_TOP = 40f, TITLE_BOTTOM = 89f, CLEAN_TOP = 100f, CLEAN_BOTTOM = 110f, TITLE_X = 40f;
    /**
     * Keeps the screen to return to on close.
     */
    public AbilitySettingsScreen(@Nullable Screen parent) {
        super(Component.translatable("academy.app.ability_settings.name"));
        this.parent = parent;
    }
    @Override protected void init() {
        super.init();
        // Centres the scaled window in the current screen size.
        x0 = (width - W * SCALE) / 2f;
        y0 = (height - H * SCALE) / 2f;
        // First build of the rows; with the list still empty, the scroll position starts at the
        // top.
        refresh();
    }
    @Nullable private PlayerAbilityData data() {
        // Returns null when there is no client or player yet, or when the player has no ability
        // data.
        LocalPlayer player = minecraft == null ? null : minecraft.player;
        return player == null ? null : AbilityCapabilities.of(player).orElse(null);
    }
    /**
     * Rebuilds the rows when the shown set changes, keeping the first visible row where it was.
     * Returns {@code false} when nothing changed.
     */
    private boolean refresh() {
        List<AbilitySettingsVisibility.Row> next = AbilitySettingsVisibility.rows(data(), analysisKeys());
        // Equal lists leave the scroll position untouched, so the per-tick refresh does not move
        // the view.
        if (next.equals(rows)) return false;
        // The first visible index must be read before clearing, because first() goes through
        // maxFirst(), which reads the old rows.
        int keep = rows.isEmpty() ? 0 : first();
        rows.clear();
        rows.addAll(next);
        int max = maxFirst();
        // Keeps the same first row by turning its index back into a fraction of the new maximum.
        // Keeping row 3 with a new maximum of 6 gives 0.5, and first() rounds 0.5 * 6 back to 3.
        // If the list shrank to a maximum of 2, the fraction clamps to 1 and the last page shows.
        progressBar = max == 0 ? 0 : Mth.clamp(keep / (float) max, 0, 1);
        return true;
    }
    /** Keys of the measured analysis entries, in HUD order. */
    static List<String> analysisKeys() {
        return AnalysisHudStyle.sorted(ClientVectorAnalysis.entries()).stream().map(VectorAnalysisSync.Entry::key).toList();
    }
    @Override public void tick() {
        super.tick();
        // Picks up changes to learned skills, ability data or analysis entries while the screen is
        // open.
        refresh();
    }
    static final Identifier ICON = Identifier.fromNamespaceAndPath("academy",
        "textures/guis/icons/edit.png");
    static final float NOTE_SIZE = 36f, NOTE_H = 128f;
    /** A note row shows at most this many lines; the rest is cut off. */
    public static final int NOTE_MAX_LINES = 3;
    /**
     * Builds the window from three horizontal slices of the shared terminal window texture (title
     * strip, header band and body), each stretched to the full design width. The V pairs select
     * each slice's band of the texture.
     */
    static void window(GuiGraphicsExtractor g) {
        Identifier w = TerminalSettingsScreen.WINDOW;
        float titleV1 = 0.043336947f, headerV0 = 0.108342364f, headerV1 = 0.1191766f, bodyV0 = 0.0964247f;
        DeveloperScreen.quad(g, w, 0, 0, W, TITLE_TOP, 0f, 0f, 1f, titleV1, 1, 1, 1, 1);
        DeveloperScreen.quad(g, w, 0, TITLE_TOP, W, TITLE_BOTTOM - TITLE_TOP,
            0f, headerV0, 1f, headerV1, 1, 1, 1, 1);
        DeveloperScreen.quad(g, w, 0, TITLE_BOTTOM, W, H - TITLE_BOTTOM,
            0f, bodyV0, 1f, 1f, 1, 1, 1, 1);
    }
    /**
     * Language plus key of notes already reported as too long. The set is static, so each pair is
     * logged at most once per run, across screen instances.
     */
    private static final Set<String> OVERFLOW_REPORTED = new HashSet<>();
    /** The note's wrapped line count in the current language. */
    public int noteLines(Component note) {
        // A scale of 36 / 9 = 4 draws the 9-pixel font at NOTE_SIZE. The wrap width (611 - 30) / 4
        // = 145.25 truncates to 145 font pixels, which matches the NOTE case of drawRow.
        float scale = NOTE_SIZE / 9f;
        return font.split(note, (int) ((ROW_W - 30f) / scale)).size();
    }
    /** Row height in design pixels. */
    private static float height(AbilitySettingsVisibility.Row row) {
        // NOTE_H fits the three lines that the NOTE case draws; the last one ends at 4 + 2 * 40 +
        // 36 = 120.
        return row.kind() == AbilitySettingsVisibility.Kind.GAP ? GAP
            : row.kind() == AbilitySettingsVisibility.Kind.NOTE ? NOTE_H : ROW_H;
    }
    /**
     * Converts mouse screen coordinates into design pixels, the space that every layout constant
     * and hit test uses. For example, with x0 = 100, a mouse x of 110 maps to (110 - 100) / 0.25 =
     * 40.
     */
    private float ux(double mx) { return (float) ((mx - x0) / SCALE); }
    private float uy(double my) { return (float) ((my - y0) / SCALE); }
    /**
     * Half-open box test. A point on the right or bottom edge is outside, so two touching buttons
     * never both match.
     */
    private static boolean in(float x, float y, float bx, float by, float bw, float bh) {
        return x >= bx && x < bx + bw && y >= by && y < by + bh;
    }
    /**
     * Number of rows that scroll: all but the last, which rowY holds in place when it is the
     * status row. An empty list gives zero.
     */
    private int scrolling() { return Math.max(0, rows.size() - 1); }
    /**
     * Largest useful first index. It walks back from the last scrolling row, adding heights until
     * they exceed VIEW_H, and returns the row after the one that overflowed. With 15 scrolling
     * rows of 60, the sum reaches 720 at row 3, so it returns 4, and rows 4 to 14 (660 pixels)
     * fill the view. 0 means everything fits and no scrollbar shows.
     */
    private int maxFirst() {
        float sum = 0;
        for (int i = scrolling() - 1; i >= 0; i--) { sum += height(rows.get(i));
            if (sum > VIEW_H) return i + 1; }
        return 0;
    }
    /**
     * Rounds the scroll fraction to a row index, so the list always moves in whole rows.
     */
    private int first() { return Math.round(progressBar * maxFirst()); }
    /**
     * The thumb's top travels 641 design pixels as progressBar goes from 0 to 1. mouseDragged
     * divides by the same 641, so the thumb follows the pointer.
     */
    private float barY() { return AREA_Y - 1 + progressBar * 641f; }
    /**
     * {@code y} of this row under the current scroll, or {@code NaN} when it lies outside the visible area.
     * The status row is pinned below the list.
     */
    private float rowY(int index) {
        // The status row ignores scrolling and sits just under the view.
        if (rows.get(index).kind() == AbilitySettingsVisibility.Kind.STATUS) return AREA_Y + VIEW_H;
        int from = first();
        if (index < from) return Float.NaN;
        float y = AREA_Y;
        // Sums the heights of the rows from the first visible one down to this row.
        for (int i = from; i < index; i++) y += height(rows.get(i));
        // A row that would cross the bottom of the view is hidden whole rather than clipped.
        return y + height(rows.get(index)) > AREA_Y + VIEW_H ? Float.NaN : y;
    }
    /**
     * A skill counts as learned only if it belongs to the player's current ability category and
     * the data marks it learned. With no data or no known category the result is false.
     */
    public boolean learned(Identifier skill) {
        PlayerAbilityData data = data();
        Identifier category = AbilitySettingsVisibility.categoryOf(skill);
        return data != null && category != null
            && category.equals(data.getAbility()) && data.hasLearned(skill);
    }
    @Nullable public Boolean on(Identifier setting) {
        // Three-state: null while the value is unknown, true only for the exact value "on", and
        // false for any other value.
        String value = ClientSkillSettings.value(setting);
        return value == null ? null : "on".equals(value);
    }
    /**
     * Values that MODE rows write to the server; the array order fixes the button order.
     */
    static final String[] MODES = {"auto", "semi"};
    static final float ANALYSIS_PERCENT_RIGHT = 530f, ANALYSIS_PERCENT_W = 110f;
    /**
     * Builds a mode value's button label key.
     */
    private static String modeLabel(String mode) {
        return "academy.ability_settings.option." + mode;
    }
    /**
     * {@code true} when every missile target setting is off. A setting whose value is not known yet
     * counts as on, so no warning shows before the values arrive.
     */
    private boolean allTargetsOff() {
        for (ElectronMissileTargetKind kind : ElectronMissileTargetKind.values()) {
            // Boolean.FALSE.equals is false for both true and null, so an unknown value ends the
            // check just as an on value does.
            if (!Boolean.FALSE.equals(on(AbilitySettings.missileTarget(kind)))) return false;
        }
        return true;
    }
    /**
     * Draws nothing; extractRenderState draws its own transparent background first.
     */
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float partial) {}
    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partial) {
        extractTransparentBackground(g);
        // Everything between this push and the pop is drawn in design pixels, translated to the
        // window origin and scaled by SCALE.
        g.pose().pushMatrix();
        g.pose().translate(x0, y0);
        g.pose().scale(SCALE, SCALE);
        window(g);
        DeveloperScreen.quad(g, ICON, 40f, 44f, 44f, 44f, 1, 1, 1, 1);
        TerminalHud.text(g, font, title.getString(), 96f, 40f, 531f, 49f,
            TEXT, 0, 1, 235);
        // The mouse is mapped into the same space, so hover tests line up with the drawn boxes.
        float x = ux(mx), y = uy(my);
        for (int i = 0; i < rows.size(); i++) {
            float ry = rowY(i);
            // Rows scrolled above the view or past its bottom come back as NaN and are skipped.
            if (!Float.isNaN(ry)) drawRow(g, rows.get(i), AREA_X, ry, x, y);
        }
        // The scrollbar shows only when the rows do not fit. It brightens while hovered or
        // dragged, using the same hit box as mouseClicked.
        if (maxFirst() > 0) {
            DeveloperScreen.quad(g, TerminalSettingsScreen.ROLLBAR,
                AREA_X + ROW_W + 2, barY(), 9, 96, 1, 1, 1, 1);
            if (dragging || in(x, y, AREA_X + ROW_W + 2, barY(), 9, 96)) DeveloperScreen.rect(
                g, AREA_X + ROW_W + 2, barY(), 9, 96, 1, 1, 1, 0x50 / 255f);
        }
        g.pose().popMatrix();
        // Resets the shared shader colour to opaque white once the pose is restored.
        GuiImmediate.setShaderColor(1f, 1f, 1f, 1f);
    }
    private void drawRow(GuiGraphicsExtractor g, AbilitySettingsVisibility.Row row, float rx, float ry, float mx, float my) {
        // Whether server settings can be read decides if buttons react to hover and how bright
        // their text is.
        boolean ready = ClientSkillSettings.readable();
        switch (row.kind()) {
            case HEAD -> {
                TerminalHud.text(g, font, Component.translatable(row.text()).getString(), rx + 8,
                    ry, ROW_W - 8, ROW_H, TEXT, 0, 2, 200);
                DeveloperScreen.rect(g, rx, ry + ROW_H - 4, ROW_W, 4, 1, 1, 1, 150 / 255f);
            }
            case MODE -> {
                label(g, row.text(), rx, ry, OPTION_X - 20, 255);
                String current = ClientSkillSettings.value(row.setting());
                for (int i = 0; i < MODES.length; i++) {
                    float ox = rx + OPTION_X + i * (OPTION_W + OPTION_GAP);
                    boolean chosen = MODES[i].equals(current);
                    boolean hover = ready && in(mx, my, ox, ry + OPTION_Y, OPTION_W, OPTION_H);
                    // Button brightness is 140 when chosen, 85 when hovered and 51 otherwise, out
                    // of 255. The chosen button is also tinted by scaling red by 0.55 and green by
                    // 0.85, so 140/255 ≈ 0.55 gives the colour (0.30, 0.47, 0.55).
                    float c = (chosen ? 140 : hover ? 85 : 51) / 255f;
                    DeveloperScreen.rect(g, ox, ry + OPTION_Y, OPTION_W, OPTION_H,
                        c * (chosen ? 0.55f : 1f), c * (chosen ? 0.85f : 1f), c, 1f);
                    TerminalHud.text(g, font, Component.translatable(modeLabel(MODES[i])).getString(),
                        ox, ry + OPTION_Y, OPTION_W, OPTION_H, TEXT, 1, 1, ready ? 255 : 120);
                }
            }
            case TARGET -> {
                label(g, row.text(), rx, ry, CHECK_X - 15, 255);
                Boolean on = on(row.setting());
                // The checkbox is left out until the value is known, and is drawn at half alpha
                // while settings cannot be read.
                if (on != null) DeveloperScreen.quad(g,
                    on ? TerminalSettingsScreen.CHECK_TRUE : TerminalSettingsScreen.CHECK_FALSE,
                    rx + CHECK_X, ry + CHECK_Y, CHECK, CHECK, 1, 1, 1, ready ? 1 : 0.5f);
            }
            case NOTE -> {
                // With every missile target off, the missile note turns into a warning.
                boolean warn = ElectronMissile.ID.equals(row.skill()) && allTargetsOff();
                MutableComponent note = Component.translatable(
                    warn ? "academy.electron_missile.target.none" : row.text());
                float size = NOTE_SIZE, scale = size / 9f;
                // Wraps at the same width as noteLines, so both agree on the line count.
                List<FormattedCharSequence> lines = font.split(note, (int) ((ROW_W - 30f) / scale));
                // Lines past NOTE_MAX_LINES are dropped. The overflow is logged once per language
                // and key through OVERFLOW_REPORTED.
                if (lines.size() > NOTE_MAX_LINES) {
                    String key = minecraft.options.languageCode + " "
                        + (warn ? "academy.electron_missile.target.none" : row.text());
                    if (OVERFLOW_REPORTED.add(key))
                        LogUtils.getLogger().warn("ACADEMY_SETTINGS_NOTE_OVERFLOW: lang={} key={} lines={} max={} (the rest is cut off)",
                            minecraft.options.languageCode,
                            warn ? "academy.electron_missile.target.none" : row.text(),
                            lines.size(), NOTE_MAX_LINES);
                }
                for (int i = 0; i < Math.min(NOTE_MAX_LINES, lines.size()); i++) {
                    g.pose().pushMatrix();
                    g.pose().translate(rx + 15f, ry + 4 + i * (size + 4));
                    g.pose().scale(scale, scale);
                    g.text(font, lines.get(i), 0, 0, ((warn ? 255 : 190) << 24) | 0xFFFFFF, false);
                    g.pose().popMatrix();
                }
            }
            case STATUS -> {
                // The checks run in priority order: no values received yet, then not readable,
                // then any request pending, and only then synced.
                String key = !ClientSkillSettings.received()
                    ? "academy.ability_settings.waiting"
                    : !ClientSkillSettings.readable() ? "academy.ability_settings.unavailable"
                    : ClientSkillSettings.pending() ? "academy.ability_settings.pending"
                    : "academy.ability_settings.synced";
                TerminalHud.text(g, font, Component.translatable(key).getString(), rx + 15,
                    ry + 10, ROW_W - 30, OPTION_H, TEXT, 0, 1, 200);
            }
            case BEETLE_RECALL -> {
                // The recall button is dimmed and ignores hover while settings cannot be read;
                // mouseClicked also skips it then.
                label(g, row.text(), rx, ry, STEP_X - 5, ready ? 255 : 120);
                float wide = STEP_ARROW * 2 + STEP_VALUE;
                stepBox(g, Component.translatable("academy.ability_settings.beetle.recall.do").getString(), rx + STEP_X, ry, wide,
                    ready && in(mx, my, rx + STEP_X, ry + OPTION_Y, wide, OPTION_H), ready);
            }
            case HEAVEN_OPEN -> {
                // Opens a sub-screen, so it is drawn enabled whether or not server settings are
                // ready.
                label(g, row.text(), rx, ry, STEP_X - 5, 255);
                float wide = STEP_ARROW * 2 + STEP_VALUE;
                stepBox(g, Component.translatable("academy.ability_settings.heaven.open.do").getString(), rx + STEP_X, ry, wide, in(mx, my, rx + STEP_X, ry + OPTION_Y, wide, OPTION_H), true);
            }
            case ANALYSIS -> drawAnalysis(g, row.text(), rx, ry, mx, my);
            case PASSIVE -> drawPassive(g, row, rx, ry, mx, my);
            case SAFETY_FORM -> {
                // Shows a fixed locked message in place of controls; mouseClicked has no handler
                // for this kind.
                label(g, row.text(), rx, ry, STEP_X - 5, 200);
                TerminalHud.text(g, font, Component.translatable("academy.ability_settings.safety_order.locked").getString(), rx + STEP_X,
                    ry + OPTION_Y, STEP_ARROW * 2 + STEP_VALUE, OPTION_H, TEXT, 1, 1, 160);
            }
            case SAFETY_ORDER -> drawOrder(g, row, rx, ry, mx, my);
            // Step rows share one layout and differ only in their text.
            case FORM_RESERVE, SAFETY_PRESET, SAFETY_PERCENT, CP_DISPLAY, CP_IDLE_SHOW,
                    CP_IDLE, CP_IDLE_CUSTOM, BEETLE_CHOICE, BEETLE_FOLLOW, WING_GLOW,
                    ANALYSIS_MODE, KEY_HINT_PASSIVE -> {
                // The arrow boxes and the value text dim when stepEnabled is false. Their
                // positions match the hit tests in mouseClicked.
                boolean enabled = stepEnabled(row);
                label(g, row.text(), rx, ry, STEP_X - 5, enabled ? 255 : 120);
                stepBox(g, "<", rx + STEP_X, ry, STEP_ARROW,
                    enabled && in(mx, my, rx + STEP_X, ry + OPTION_Y, STEP_ARROW, OPTION_H), enabled);
                TerminalHud.text(g, font, stepText(row), rx + STEP_X + STEP_ARROW, ry + OPTION_Y,
                    STEP_VALUE, OPTION_H, TEXT, 1, 1, enabled ? 255 : 120);
                float next = rx + STEP_X + STEP_ARROW + STEP_VALUE;
                stepBox(g, ">", next, ry, STEP_ARROW,
                    enabled && in(mx, my, next, ry + OPTION_Y, STEP_ARROW, OPTION_H), enabled);
            }
            // Other kinds, such as GAP, draw nothing.
            default -> {}
        }
    }
    public int orderPreset() {
        // Loads the player's current preset on first use and caches it, including the 0 used when
        // there is no data. Later changes to the player's preset therefore do not move this view.
        if (orderPreset < 0) {
            PlayerAbilityData d = data();
            orderPreset = d == null ? 0 : d.getCurrentPreset();
        }
        return orderPreset;
    }
    /**
     * Wraps into 0 to 3 in both directions, so the preset arrows cycle: -1 becomes 3 and 4 becomes
     * 0.
     */
    public void setOrderPreset(int preset) { orderPreset = Math.floorMod(preset, 4); }
    private static String orderCode(int preset) {
        String value = ClientSkillSettings.value(AbilitySettings.safetyOrder(preset));
        // "-" is the stored form of an empty order, the form moveOrder writes, so both it and an
        // unknown value read as an empty code.
        return value == null || "-".equals(value) ? "" : value;
    }
    public List<Identifier> shownOrder() {
        PlayerAbilityData d = data();
        // Skills that can appear in the viewed preset's safety order, as SafetyPriority builds
        // them from the player's ability, learned skills and stored code. The list is empty
        // without data.
        return d == null ? List.of()
            : SafetyPriority.candidates(d.getAbility(), d::hasLearned, orderCode(orderPreset()));
    }
    public boolean moveOrder(int index, int dir) {
        // Moves the skill at index up (dir -1) or down (dir 1) in the viewed preset. It refuses
        // while settings cannot be read, the value is unknown or a request for it is pending, so
        // each move starts from a value the server has confirmed. A null result from
        // SafetyPriority.move sends nothing.
        Identifier setting = AbilitySettings.safetyOrder(orderPreset());
        if (!ClientSkillSettings.readable() || ClientSkillSettings.value(setting) == null
                || ClientSkillSettings.pending(setting)) return false;
        String code = SafetyPriority.move(orderCode(orderPreset()), shownOrder(), index, dir);
        if (code == null) return false;
        // An empty code is sent as "-", the form that orderCode reads back as empty.
        ClientSkillSettings.request(setting, code.isEmpty() ? "-" : code);
        return true;
    }
    private void drawOrder(GuiGraphicsExtractor g, AbilitySettingsVisibility.Row row,
            float rx, float ry, float mx, float my) {
        // The row text carries the position in the shown order as a number. A row that does not
        // parse, or that points past the current list, is drawn empty.
        int index; try { index = Integer.parseInt(row.text()); } catch (NumberFormatException ignored) { return; }
        List<Identifier> shown = shownOrder();
        if (index < 0 || index >= shown.size()) return;
        Identifier skill = shown.get(index);
        // Same conditions as moveOrder, so the arrows look enabled only when a click can succeed.
        boolean ready = ClientSkillSettings.readable()
            && ClientSkillSettings.value(AbilitySettings.safetyOrder(orderPreset())) != null
            && !ClientSkillSettings.pending(AbilitySettings.safetyOrder(orderPreset()));
        TerminalHud.text(g, font, (index + 1) + ".", rx + 15f, ry + OPTION_Y,
            50f, OPTION_H, TEXT, 0, 1, 220);
        Identifier icon = SkillTreeLayout.icon(skill);
        if (icon != null) DeveloperScreen.quad(g, icon, rx + ORDER_ICON_X, ry + OPTION_Y, OPTION_H, OPTION_H, 1, 1, 1, 1);
        TerminalHud.text(g, font, Component.translatable("academy.skill." + skill.getPath()).getString(),
            rx + ORDER_NAME_X, ry + OPTION_Y, ORDER_RUN_X - ORDER_NAME_X - 10, OPTION_H, TEXT, 0, 1, 255);
        // Small square showing whether the skill is currently active: green at full strength when
        // it is, dimmed to a quarter when it is not.
        float c = ClientSkillModes.active(skill) ? 1f : 0.25f;
        DeveloperScreen.rect(g, rx + ORDER_RUN_X, ry + 22.5f, 15, 15, c * 0.55f, c, c * 0.7f, 1f);
        float up = rx + ORDER_UP_X, down = up + ORDER_BUTTON + 10f;
        // The top entry cannot move up and the last entry cannot move down.
        boolean canUp = ready && index > 0, canDown = ready && index < shown.size() - 1;
        stepBox(g, "▲", up, ry, ORDER_BUTTON, canUp && in(mx, my, up, ry + OPTION_Y, ORDER_BUTTON, OPTION_H), canUp);
        stepBox(g, "▼", down, ry, ORDER_BUTTON, canDown && in(mx, my, down, ry + OPTION_Y, ORDER_BUTTON, OPTION_H), canDown);
    }
    /**
     * Translation key for why switching this skill to passive is refused, or {@code null} when the switch
     * is allowed. A skill that is already passive is never refused, so it can always be switched back.
     */
    @Nullable public String passiveRefusal(AbilitySettingsVisibility.Row row) {
        Identifier skill = PassiveSkills.skillOfSetting(row.setting());
        // A setting with no matching skill can never switch.
        if (skill == null) return "academy.ability_settings.passive.reason.not_switchable";
        // Checked before asking PassiveSkills, so a passive skill can always return to active.
        if ("passive".equals(ClientSkillSettings.value(row.setting()))) return null;
        PassiveSkills.Refusal refusal = PassiveSkills.refusal(data(), skill);
        return refusal == null ? null : refusal.translation();
    }
    /** Same layout as the mode buttons, but shows the refusal reason instead when switching is refused. */
    private void drawPassive(GuiGraphicsExtractor g, AbilitySettingsVisibility.Row row,
            float rx, float ry, float mx, float my) {
        g.pose();
        boolean ready = ClientSkillSettings.readable();
        String reason = passiveRefusal(row);
        // The label dims when switching is refused, and the reason text replaces both buttons
        // across 2 * 155 + 10 = 320 pixels.
        label(g, row.text(), rx, ry, PASSIVE_X - 10f, reason == null ? 255 : 120);
        if (reason != null) {
            TerminalHud.text(g, font, Component.translatable(reason).getString(), rx + PASSIVE_X,
                ry + OPTION_Y, PASSIVE_MODES.length * PASSIVE_W + OPTION_GAP, OPTION_H, TEXT, 1, 1, 120);
            return;
        }
        String current = ClientSkillSettings.value(row.setting());
        for (int i = 0; i < PASSIVE_MODES.length; i++) {
            // Same colouring as the MODE buttons, with narrower buttons that start further right.
            float ox = rx + PASSIVE_X + i * (PASSIVE_W + OPTION_GAP);
            boolean chosen = PASSIVE_MODES[i].equals(current);
            boolean hover = ready && in(mx, my, ox, ry + OPTION_Y, PASSIVE_W, OPTION_H);
            float c = (chosen ? 140 : hover ? 85 : 51) / 255f;
            DeveloperScreen.rect(g, ox, ry + OPTION_Y, PASSIVE_W, OPTION_H,
                c * (chosen ? 0.55f : 1f), c * (chosen ? 0.85f : 1f), c, 1f);
            TerminalHud.text(g, font, Component.translatable("academy.ability_settings.passive." + PASSIVE_MODES[i]).getString(), ox,
                ry + OPTION_Y, PASSIVE_W, OPTION_H, TEXT, 1, 1, ready ? 255 : 120);
        }
    }
    /**
     * One analysis row: name with a fill bar (gold once the value is full), the percentage on the right,
     * and a checkbox choosing whether the entry shows on the HUD.
     */
    private void drawAnalysis(GuiGraphicsExtractor g, String key, float rx, float ry, float mx, float my) {
        g.pose();
        float value = ClientVectorAnalysis.value(key);
        boolean full = VectorAnalysis.full(value);
        float nameRoom = 405f;
        // The name sits 4 pixels above the button line. The bar runs along the bottom of the row
        // at ry + 48 and is 395 pixels wide.
        TerminalHud.text(g, font, ClientVectorAnalysis.name(key).getString(), rx + 15f, ry + OPTION_Y - 4f,
            nameRoom - 10f, TEXT, TEXT, 0, 1, 255);
        DeveloperScreen.rect(g, rx + 15f, ry + ROW_H - 12f, nameRoom - 10f, 5f, 0.1882352941176471f, 0.1882352941176471f, 0.1882352941176471f, 1f);
        // Fill width is the bar width times AnalysisHudStyle.fill(value), for example 395 * 0.5 =
        // 197.5. The fill is gold when VectorAnalysis.full says the value is full, and light blue
        // otherwise.
        float filled = (nameRoom - 10f) * AnalysisHudStyle.fill(value);
        if (filled > 0) DeveloperScreen.rect(g, rx + 15f, ry + ROW_H - 12f, filled, 5f, full ? 1f : 0.27f, full ? 0.82f : 0.7f, full ? 0.25f : 1f, 1f);
        // Right-aligned (alignment 2) in a 110-pixel box that ends at ANALYSIS_PERCENT_RIGHT.
        TerminalHud.text(g, font, AnalysisHudStyle.percent(value), rx + ANALYSIS_PERCENT_RIGHT - ANALYSIS_PERCENT_W, ry + OPTION_Y,
            ANALYSIS_PERCENT_W, OPTION_H, TEXT, 2, 1, 255);
        // The HUD selection is a client setting, so this checkbox stays active even when server
        // settings cannot be read.
        boolean on = ClientSettings.analysisHudSelected().contains(key);
        boolean hover = in(mx, my, rx + CHECK_X, ry + CHECK_Y, CHECK, CHECK);
        DeveloperScreen.quad(g, on ? TerminalSettingsScreen.CHECK_TRUE : TerminalSettingsScreen.CHECK_FALSE,
            rx + CHECK_X, ry + CHECK_Y, CHECK, CHECK, 1, 1, 1, hover ? 1 : 0.85f);
    }
    private void stepBox(GuiGraphicsExtractor g, String text, float x, float ry, float w, boolean hover, boolean enabled) {
        // Plain grey box, 85/255 when hovered and 51/255 otherwise. Callers pass hover already
        // combined with enabled, so disabled boxes never brighten.
        float c = (hover ? 85 : 51) / 255f;
        DeveloperScreen.rect(g, x, ry + OPTION_Y, w, OPTION_H, c, c, c, 1f);
        TerminalHud.text(g, font, text, x, ry + OPTION_Y, w, OPTION_H, TEXT, 1, 1, enabled ? 255 : 120);
    }
    public boolean stepEnabled(AbilitySettingsVisibility.Row row) {
        // Decides both whether step() acts and whether the step row is drawn bright.
        return switch (row.kind()) {
            // Needs a known value, the dark body form and CP safety.
            case FORM_RESERVE -> {
                PlayerAbilityData d = data();
                yield ClientSkillSettings.readable()
                    && ClientSkillSettings.value(row.setting()) != null && d != null
                    && d.isDarkBody() && d.isCpSafety();
            }
            // Without a known value there is nothing to step from.
            case SAFETY_PERCENT, BEETLE_CHOICE, BEETLE_FOLLOW -> ClientSkillSettings.readable()
                && ClientSkillSettings.value(row.setting()) != null;
            // The custom size can be edited only while the idle size is set to CUSTOM.
            case CP_IDLE_CUSTOM -> ClientSettings.cpIdleSize() == CpHudStyle.IdleSize.CUSTOM;
            default -> true;
        };
    }
    public String stepText(AbilitySettingsVisibility.Row row) {
        // Server-held values show "-" until they are known.
        return switch (row.kind()) {
            case FORM_RESERVE, SAFETY_PERCENT -> {
                String value = ClientSkillSettings.value(row.setting());
                yield value == null ? "-" : value + "%";
            }
            // Presets are stored as 0 to 3 but shown as 1 to 4.
            case SAFETY_PRESET -> Component.translatable("academy.ability_settings.safety_order.preset.value", orderPreset() + 1).getString();
            case CP_DISPLAY -> Component.translatable(ClientSettings.cpDisplay().translation()).getString();
            case CP_IDLE_SHOW -> Component.translatable(ClientSettings.cpIdleShow().translation()).getString();
            case CP_IDLE -> Component.translatable(ClientSettings.cpIdleSize().translation()).getString();
            case CP_IDLE_CUSTOM -> ClientSettings.cpIdleCustom() + "%";
            case BEETLE_CHOICE -> { String value = ClientSkillSettings.value(row.setting());
                // Choice labels are keyed by the row's text plus "." and the value.
                yield value == null ? "-" : Component.translatable(row.text() + "." + value).getString(); }
            case BEETLE_FOLLOW -> { String value = ClientSkillSettings.value(row.setting());
                // The follow distance is passed as an argument of the row's ".value" key.
                yield value == null ? "-" : Component.translatable(row.text() + ".value", value).getString(); }
            case WING_GLOW -> ClientSettings.wingGlow() + "%";
            case ANALYSIS_MODE -> Component.translatable(ClientSettings.analysisHudMode().translation()).getString();
            case KEY_HINT_PASSIVE -> Component.translatable(ClientSettings.keyHintPassive().translation()).getString();
            default -> "";
        };
    }
    public void step(AbilitySettingsVisibility.Row row, int dir, boolean coarse) {
        // Applies one arrow click: dir is -1 or 1, and coarse (shift held) widens the step where a
        // kind supports it. Server-held values step from the last known value and go out as a
        // request. Nothing is sent while a request is pending or when the result equals the
        // current value. Client settings are written straight through ClientSettings.
        if (!stepEnabled(row)) return;
        switch (row.kind()) {
            case FORM_RESERVE -> {
                if (ClientSkillSettings.pending(row.setting())) return;
                // A value that is not an integer stops the step.
                int now; try { now = Integer.parseInt(ClientSkillSettings.value(row.setting())); }
                catch (NumberFormatException e) { return; }
                // Steps by 1, or by 5 with shift, within 0 to 30. For example, 28 plus a coarse
                // step gives 33, which clamps to 30.
                int value = Mth.clamp(now + dir * (coarse ? 5 : 1), 0, 30);
                if (value != now) ClientSkillSettings.request(row.setting(), Integer.toString(value));
            }
            case SAFETY_PRESET -> setOrderPreset(orderPreset() + dir);
            case SAFETY_PERCENT -> {
                if (ClientSkillSettings.pending(row.setting())) return;
                int now; try { now = Integer.parseInt(ClientSkillSettings.value(row.setting())); }
                catch (NumberFormatException e) { return; }
                // Steps by 1, or by 10 with shift; CpHudStyle.stepSafety keeps the result within 1
                // to 95.
                int value = CpHudStyle.stepSafety(now, dir * (coarse ? 10 : 1), 1, 95);
                if (value != now) ClientSkillSettings.request(row.setting(), Integer.toString(value));
            }
            case CP_DISPLAY -> ClientSettings.setCpDisplay(CpHudStyle.cycle(CpHudStyle.Display.values(),
                ClientSettings.cpDisplay(), dir));
            case CP_IDLE_SHOW -> ClientSettings.setCpIdleShow(CpHudStyle.cycle(CpHudStyle.IdleShow.values(),
                ClientSettings.cpIdleShow(), dir));
            case CP_IDLE -> ClientSettings.setCpIdleSize(CpHudStyle.cycle(CpHudStyle.IdleSize.values(),
                ClientSettings.cpIdleSize(), dir));
            // The custom idle size moves by 10 per click whether or not shift is held; any limits
            // are left to the setter.
            case CP_IDLE_CUSTOM -> ClientSettings.setCpIdleCustom(ClientSettings.cpIdleCustom() + dir * 10);
            case BEETLE_CHOICE -> {
                if (ClientSkillSettings.pending(row.setting())) return;
                // The choices depend on which setting the row edits.
                String[] choices = AbilitySettings.BEETLE_STANCE.equals(row.setting()) ? new String[]{"near", "mid", "far"}
                    : AbilitySettings.DARK_BODY_RESPAWN.equals(row.setting()) ? new String[]{"body", "human"}
                    : AbilitySettings.FLIGHT_TAKEOFF.equals(row.setting()) ? new String[]{"hold", "double"}
                    : AbilitySettings.REFLECTION_DIRECTION.equals(row.setting()) ? ReflectionDirection.ids()
                    : new String[]{"auto", "resummon"};
                // Cycles from the current value through this setting's choices in direction dir.
                ClientSkillSettings.request(row.setting(),
                    CpHudStyle.cycle(choices, ClientSkillSettings.value(row.setting()), dir));
            }
            case BEETLE_FOLLOW -> {
                if (ClientSkillSettings.pending(row.setting())) return;
                int now; try { now = Integer.parseInt(ClientSkillSettings.value(row.setting())); }
                catch (NumberFormatException e) { return; }
                // Moves 4 at a time within 8 to 48 and ignores coarse. From 44, one step up gives
                // 48; another step clamps back to 48 and sends nothing.
                // DarkMatterBeetles.validFollow must also accept the new value.
                int value = Mth.clamp(now + dir * 4, 8, 48);
                if (value != now && DarkMatterBeetles.validFollow(value))
                    ClientSkillSettings.request(row.setting(), Integer.toString(value));
            }
            // Wing glow moves by 10 per click whether or not shift is held; any limits are left to
            // the setter.
            case WING_GLOW -> ClientSettings.setWingGlow(ClientSettings.wingGlow() + dir * 10);
            case ANALYSIS_MODE -> ClientSettings.setAnalysisHudMode(CpHudStyle.cycle(
                AnalysisHudStyle.Mode.values(), ClientSettings.analysisHudMode(), dir));
            case KEY_HINT_PASSIVE -> ClientSettings.setKeyHintPassive(CpHudStyle.cycle(
                KeyHintPassiveMode.values(), ClientSettings.keyHintPassive(), dir));
            default -> {}
        }
    }
    /** Draws a row's translated label with the given alpha. */
    private void label(GuiGraphicsExtractor g, String key, float rx, float ry, float room, int alpha) {
        TerminalHud.text(g, font, Component.translatable(key).getString(), rx + 15, ry + OPTION_Y, room - 15, OPTION_H, TEXT, 0, 1, alpha);
    }
    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        int button = event.button();
        // Only the left button is handled. Clicks are tested in design pixels, first against the
        // scrollbar thumb and then against each visible row.
        float x = ux(mx), y = uy(my);
        // Grabbing the thumb starts a drag, which mouseDragged follows until the button is
        // released.
        if (button == 0 && maxFirst() > 0 && in(x, y, AREA_X + ROW_W + 2, barY(), 9, 96)) {
            dragging = true;
            return true;
        }
        if (button == 0) {
            // Shift held makes step clicks coarse.
            boolean ready = ClientSkillSettings.readable(), coarse = event.hasShiftDown();
            for (int i = 0; i < rows.size(); i++) {
                AbilitySettingsVisibility.Row row = rows.get(i);
                float ry = rowY(i);
                if (Float.isNaN(ry)) continue;
                // The order arrows are tested first. A click on them is consumed even when
                // moveOrder refuses the move.
                if (row.kind() == AbilitySettingsVisibility.Kind.SAFETY_ORDER) {
                    int index; try { index = Integer.parseInt(row.text()); }
                    catch (NumberFormatException ignored) { continue; }
                    if (in(x, y, AREA_X + ORDER_UP_X, ry + OPTION_Y, ORDER_BUTTON, OPTION_H)) { moveOrder(index, -1); return true; }
                    if (in(x, y, AREA_X + ORDER_UP_X + ORDER_BUTTON + 10f, ry + OPTION_Y, ORDER_BUTTON, OPTION_H)) { moveOrder(index, 1); return true; }
                }
                // These are the same kinds drawn by the shared step layout. A click on either
                // arrow is consumed even when step() does nothing.
                if (row.kind() == AbilitySettingsVisibility.Kind.FORM_RESERVE
                        || row.kind() == AbilitySettingsVisibility.Kind.SAFETY_PRESET
                        || row.kind() == AbilitySettingsVisibility.Kind.SAFETY_PERCENT
                        || row.kind() == AbilitySettingsVisibility.Kind.CP_DISPLAY
                        || row.kind() == AbilitySettingsVisibility.Kind.CP_IDLE_SHOW
                        || row.kind() == AbilitySettingsVisibility.Kind.CP_IDLE
                        || row.kind() == AbilitySettingsVisibility.Kind.CP_IDLE_CUSTOM
                        || row.kind() == AbilitySettingsVisibility.Kind.BEETLE_CHOICE
                        || row.kind() == AbilitySettingsVisibility.Kind.BEETLE_FOLLOW
                        || row.kind() == AbilitySettingsVisibility.Kind.WING_GLOW
                        || row.kind() == AbilitySettingsVisibility.Kind.ANALYSIS_MODE
                        || row.kind() == AbilitySettingsVisibility.Kind.KEY_HINT_PASSIVE) {
                    if (in(x, y, AREA_X + STEP_X, ry + OPTION_Y, STEP_ARROW, OPTION_H)) {
                        step(row, -1, coarse);
                        return true;
                    }
                    if (in(x, y, AREA_X + STEP_X + STEP_ARROW + STEP_VALUE, ry + OPTION_Y, STEP_ARROW, OPTION_H)) {
                        step(row, 1, coarse);
                        return true;
                    }
                }
                // Opens the heaven settings sub-screen with this screen as its parent, so closing
                // it returns here. It needs no server readiness.
                if (row.kind() == AbilitySettingsVisibility.Kind.HEAVEN_OPEN
                    && in(x, y, AREA_X + STEP_X, ry + OPTION_Y, STEP_ARROW * 2 + STEP_VALUE, OPTION_H)) {
                    minecraft.gui.setScreen(new HeavenSettingsScreen(this));
                    return true;
                }
                // The HUD checkbox toggles a client setting, so it is handled before the readiness
                // gate.
                if (row.kind() == AbilitySettingsVisibility.Kind.ANALYSIS
                        && in(x, y, AREA_X + CHECK_X, ry + CHECK_Y, CHECK, CHECK)) {
                    ClientSettings.toggleAnalysisHudSelected(row.text());
                    return true;
                }
                // The controls below change server settings and are skipped while those settings
                // cannot be read.
                if (!ready) continue;
                if (row.kind() == AbilitySettingsVisibility.Kind.BEETLE_RECALL
                        && in(x, y, AREA_X + STEP_X, ry + OPTION_Y, STEP_ARROW * 2 + STEP_VALUE, OPTION_H)) {
                    ClientSkillSettings.request(row.setting(), "recall");
                    return true;
                }
                if (row.kind() == AbilitySettingsVisibility.Kind.MODE) {
                    for (int m = 0; m < MODES.length; m++) {
                        if (in(x, y, AREA_X + OPTION_X + m * (OPTION_W + OPTION_GAP), ry + OPTION_Y, OPTION_W, OPTION_H)) {
                            choose(row, MODES[m]);
                            return true;
                        }
                    }
                }
                if (row.kind() == AbilitySettingsVisibility.Kind.TARGET
                    && in(x, y, AREA_X + CHECK_X, ry + CHECK_Y, CHECK, CHECK)) {
                    toggle(row);
                    return true;
                }
                // Passive buttons are clickable only when switching is allowed, which matches what
                // drawPassive shows.
                if (row.kind() == AbilitySettingsVisibility.Kind.PASSIVE
                        && passiveRefusal(row) == null) {
                    for (int m = 0; m < PASSIVE_MODES.length; m++) {
                        if (in(x, y, AREA_X + PASSIVE_X + m * (PASSIVE_W + OPTION_GAP), ry + OPTION_Y, PASSIVE_W, OPTION_H)) {
                            choose(row, PASSIVE_MODES[m]);
                            return true;
                        }
                    }
                }
            }
        }
        // Clicks that hit no control fall through to the default handling.
        return super.mouseClicked(event, doubleClick);
    }
    /**
     * Sends the value as given, without checking for a pending request.
     */
    public void choose(AbilitySettingsVisibility.Row row, String mode) { ClientSkillSettings.request(row.setting(), mode); }
    public void toggle(AbilitySettingsVisibility.Row row) {
        // Flips a known on/off value and leaves an unknown value alone.
        Boolean on = on(row.setting());
        if (on != null) ClientSkillSettings.request(row.setting(), on ? "off" : "on");
    }
    @Override public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (dragging) {
            // dy is in screen pixels. Dividing by SCALE turns it into design pixels, and dividing
            // by 641 turns that into a fraction of the thumb's travel, so a 16-pixel drag moves 64
            // design pixels, about 0.1.
            progressBar = Mth.clamp(progressBar + (float) (dy / SCALE) / 641f, 0, 1);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }
    @Override public boolean mouseReleased(MouseButtonEvent event) {
        // Any button release ends a drag.
        dragging = false;
        return super.mouseReleased(event);
    }
    public boolean mouseScrolled(double mx, double my, double scrollX, double delta) {
        int max = maxFirst();
        // Moves one row per wheel event, and a positive delta scrolls up. With first row 3 and a
        // maximum of 6, one notch up gives (3 - 1) / 6, which first() rounds back to 2. The
        // division is done in float because signum returns a float.
        if (max > 0 && delta != 0) progressBar = Mth.clamp((first() - Math.signum((float) delta)) / max, 0, 1);
        // Always consumes the event, even when there is nothing to scroll.
        return true;
    }
    /**
     * Returns to the screen that opened this one.
     */
    @Override public void onClose() { minecraft.gui.setScreen(parent); }
    /**
     * Keeps the game running while the screen is open.
     */
    public boolean isPauseScreen() { return false; }
    /**
     * Returns a copy, so callers cannot change the rows the screen draws.
     */
    public List<AbilitySettingsVisibility.Row> rows() { return List.copyOf(rows); }
    public AbilitySettingsVisibility.Row row(Identifier setting) {
        // First row that edits the given setting; throws NoSuchElementException when no such row
        // is shown.
        return rows.stream().filter(r -> setting.equals(r.setting())).findFirst().orElseThrow();
    }
}
