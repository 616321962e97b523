/*
 * Shows the client's vector analysis entries as a scrollable list in a window laid out in its own
 * 742 by 923 unit frame, scaled by 0.25 and centred on screen. init and every tick call refresh,
 * which re-reads and sorts the entries while keeping the same top row. All scroll state is one
 * fraction, progressBar, from 0 to 1: first() turns it into the top row index, rendering draws
 * visible() rows from there, and the scroll thumb, drag and wheel handlers read or write that
 * fraction. Mouse positions are mapped into the layout frame by ux and uy before any hit test.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.VectorAnalysisSync;
import io.github.belleto.reacademycraft.skill.VectorAnalysis;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/** Full-list screen of the client's vector analysis, the counterpart to the HUD readout. */
public final class VectorAnalysisScreen extends Screen
{
    /**
     * Layout units times SCALE give GUI pixels, so the window is about 185 by 231 pixels.
     */
    static final float W = 742f, H = 923f, SCALE = .25f;
    static final float TEXT = 36f;
    static final float AREA_X = 60f, AREA_Y = 120f, AREA_H = 720f;
    static final float ROW_W = 611f, ROW_H = 60f, HINT_H = 120f;
    /**
     * Leaves 600 units for rows above the hint block, which is 10 rows of 60.
     */
    static final float VIEW_H = AREA_H - HINT_H;
    static final float PERCENT_W = 130f;
    static final Identifier ICON = Identifier.fromNamespaceAndPath("academy",
            "textures/guis/icons/icon_vecmanip.png");

    private final Screen parent;
    private final List<VectorAnalysisSync.Entry> entries = new ArrayList<>();
    /**
     * x0 and y0 are the window's top-left in GUI pixels, set in init; progressBar is the scroll
     * fraction.
     */
    private float x0, y0, progressBar;
    private boolean dragging;

    public VectorAnalysisScreen(@Nullable Screen parent)
    {
        super(Component.translatable("academy.app.vector_analysis.name"));
        this.parent = parent;
    }

    @Override protected void init()
    {
        super.init();
        x0 = (width - W * SCALE) / 2f;
        y0 = (height - H * SCALE) / 2f;
        refresh();
    }

    @Override public void tick()
    {
        super.tick();
        refresh();
    }

    private void refresh()
    {
        List<VectorAnalysisSync.Entry> next = AnalysisHudStyle.sorted(ClientVectorAnalysis.entries());
        // The top row is read before the list is replaced, because maxFirst depends on the list
        // size; e.g. 25 entries (max 15) at 0.4 gives row 6, and if the list grows to 30 (max 20)
        // the fraction becomes 0.3, still row 6.
        int first = first();
        entries.clear();
        entries.addAll(next);
        int max = maxFirst();
        // With nothing to scroll the fraction resets to 0, which also avoids dividing by zero.
        progressBar = max == 0 ? 0f : Mth.clamp((float) first / max, 0f, 1f);
    }

    private static int visible()
    {
        // At least one row, so the list never shows nothing while entries exist.
        return Math.max(1, Math.round(VIEW_H / ROW_H));
    }

    private int maxFirst()
    {
        // Zero whenever every entry fits, which also hides the scroll bar.
        return Math.max(0, entries.size() - visible());
    }

    private int first()
    {
        return Math.round(progressBar * maxFirst());
    }

    // The scroll bar travels 641 layout units down from y 119.
    private float barY()
    {
        // The thumb's top moves from 119 at fraction 0 to 760 at fraction 1.
        return 119f + progressBar * 641f;
    }

    private float ux(double mx)
    {
        // Inverts the translate and scale applied while rendering, giving layout units.
        return (float) ((mx - x0) / SCALE);
    }

    private float uy(double my)
    {
        return (float) ((my - y0) / SCALE);
    }

    private static boolean in(float x, float y, float bx, float by, float bw, float bh)
    {
        // Half-open box: the right and bottom edges are outside.
        return x >= bx && x < bx + bw && y >= by && y < by + bh;
    }

    /**
     * Left empty because extractRenderState draws the transparent backing itself before the
     * window.
     */
    @Override public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float partial)
    {
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partial)
    {
        extractTransparentBackground(g);
        g.pose().pushMatrix();
        g.pose().translate(x0, y0);
        g.pose().scale(SCALE, SCALE);
        AbilitySettingsScreen.window(g);

        DeveloperScreen.quad(g, ICON, 40f, 44f, 44f, 44f, 1f, 1f, 1f, 1f);
        TerminalHud.text(g, font, title.getString(), 96f, 40f, 531f, 49f, TEXT, 0, 1, 235);

        // The empty note shares the first row area; the loop below then draws nothing.
        if (entries.isEmpty())
        {
            note(g, Component.translatable("academy.ability_settings.analysis.empty"), AREA_X, AREA_Y, 190);
        }
        int first = first();
        for (int i = first; i < Math.min(entries.size(), first + visible()); i++)
        {
            row(g, entries.get(i), AREA_X, AREA_Y + (i - first) * ROW_H);
        }
        MutableComponent mode = Component.translatable(ClientSettings.analysisHudMode().translation());
        note(g, Component.translatable("academy.analysis.screen.hint", mode), AREA_X, AREA_Y + AREA_H - HINT_H, 200);

        float x = ux(mx), y = uy(my);
        // The thumb is only drawn and clickable while the list overflows.
        if (maxFirst() > 0)
        {
            DeveloperScreen.quad(g, TerminalSettingsScreen.ROLLBAR, 673f, barY(), 9f, 96f, 1f, 1f, 1f, 1f);
            if (dragging || in(x, y, 673f, barY(), 9f, 96f))
            {
                // A translucent white overlay marks the thumb while hovered or dragged.
                DeveloperScreen.rect(g, 673f, barY(), 9f, 96f, 1f, 1f, 1f, .3137255f);
            }
        }
        g.pose().popMatrix();
    }

    private void row(GuiGraphicsExtractor g, VectorAnalysisSync.Entry entry, float rx, float ry)
    {
        float value = entry.value();
        boolean full = VectorAnalysis.full(value);
        float nameW = 441f;
        TerminalHud.text(g, font, ClientVectorAnalysis.name(entry).getString(),
                rx + 15f, ry + 6f, nameW, TEXT, TEXT, 0, 1, 255);
        float row = ry + ROW_H;
        DeveloperScreen.rect(g, rx + 15f, row - 12f, nameW, 5f, .1882353f, .1882353f, .1882353f, 1f);
        float progress = nameW * AnalysisHudStyle.fill(value);
        if (progress > 0f)
        {
            // Full values get a gold fill, partial ones blue, matching the HUD.
            DeveloperScreen.rect(g, rx + 15f, row - 12f, progress, 5f,
                    full ? 1f : .27f, full ? .82f : .7f, full ? .25f : 1f, 1f);
        }
        TerminalHud.text(g, font, AnalysisHudStyle.percent(value), rx + ROW_W - PERCENT_W - 15f,
                ry + 10f, PERCENT_W, TEXT + 4f, TEXT, 2, 1, 255);
        DeveloperScreen.rect(g, rx, ry + ROW_H - 2f, ROW_W, 2f, 1f, 1f, 1f, .15686275f);
    }

    private void note(GuiGraphicsExtractor g, Component text, float rx, float ry, int alpha)
    {
        float scale = 4f;
        // Wrapping at (611 - 30) / 4 = 145 unscaled pixels makes each line fill 581 layout units
        // once drawn at scale 4; only three lines, 40 units apart, are drawn.
        List<FormattedCharSequence> lines = font.split(text, (int) ((ROW_W - 30f) / scale));
        for (int i = 0; i < Math.min(3, lines.size()); i++)
        {
            g.pose().pushMatrix();
            g.pose().translate(rx + 15f, ry + 4f + i * 40f);
            g.pose().scale(scale, scale);
            // The alpha argument becomes the colour's top byte over white.
            g.text(font, lines.get(i), 0, 0, (alpha << 24) | 0xFFFFFF, false);
            g.pose().popMatrix();
        }
    }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick)
    {
        double mx = event.x(), my = event.y();
        int button = event.button();
        float x = ux(mx), y = uy(my);
        // Only a left click on the thumb starts a drag; other clicks fall through.
        if (button == 0 && maxFirst() > 0 && in(x, y, 673f, barY(), 9f, 96f))
        {
            dragging = true;
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override public boolean mouseDragged(MouseButtonEvent event, double dx, double dy)
    {
        if (dragging)
        {
            // dy is turned into layout units and divided by the 641-unit travel, so the thumb
            // tracks the cursor.
            progressBar = Mth.clamp(progressBar + (float) (dy / SCALE) / 641f, 0f, 1f);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override public boolean mouseReleased(MouseButtonEvent event)
    {
        dragging = false;
        return super.mouseReleased(event);
    }

    @Override public boolean mouseScrolled(double mx, double my, double scrollX, double delta)
    {
        int max = maxFirst();
        if (max > 0 && delta != 0.0)
        {
            // Each wheel notch moves one row, up for positive delta; e.g. row 6 of max 15 with
            // delta 1 gives 5 / 15.
            progressBar = Mth.clamp((first() - Math.signum((float) delta)) / max, 0f, 1f);
        }
        // Always reports the scroll as handled, even when nothing moves.
        return true;
    }

    @Override public void onClose()
    {
        // Returns to the screen that opened this one, which may be null.
        minecraft.gui.setScreen(parent);
    }

    @Override public boolean isPauseScreen()
    {
        return false;
    }

    public List<VectorAnalysisSync.Entry> entries()
    {
        // An unmodifiable snapshot, so callers can't change the displayed list.
        return List.copyOf(entries);
    }

    public static int visibleRows()
    {
        return visible();
    }

    /**
     * Counts all wrapped hint lines with the same width as note, even beyond the three it draws.
     */
    public int hintLines()
    {
        MutableComponent mode = Component.translatable(ClientSettings.analysisHudMode().translation());
        return font.split(Component.translatable("academy.analysis.screen.hint", mode),
                (int) ((ROW_W - 30f) / 4f)).size();
    }
}
