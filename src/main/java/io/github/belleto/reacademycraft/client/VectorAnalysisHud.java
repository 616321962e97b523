package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.platform.Window;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.VectorAnalysisSync;
import io.github.belleto.reacademycraft.skill.AbilityCategory;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.skill.VectorAnalysis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * The optional HUD readout of vector analysis. It sits just under the CP bar; rows that don't fit
 * above the key hint are cut and counted in a footer. The mode is the player's own choice
 * ({@link AnalysisHudStyle.Mode}).
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class VectorAnalysisHud
{
    static final float LINE_H = 14f;
    static final float WIDTH = 120f;
    static final float PAD = 3f;
    /** Gap between the CP readout and the first row. */
    static final float GAP_BELOW_CP = 4f;

    /**
     * Bottom of the CP hint column and of the CP number block, in the CP scale's own frame.
     * The number block only counts while CP display shows both.
     */
    static final float CP_HINTS_BOTTOM = 197f;
    static final float CP_NUMBER_BOTTOM = 239f;

    private VectorAnalysisHud()
    {
    }

    /** The number of analysis rows currently drawn (0 while inactive). */
    private static int lines;

    /**
     * Rows drawn by the last draw call; 0 when the readout was skipped.
     */
    public static int lines()
    {
        return lines;
    }

    @SubscribeEvent
    public static void draw(RenderGuiEvent.Post event)
    {
        // Reset first so every early return below leaves lines() reporting zero.
        lines = 0;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gui.hud.isHidden()) return;

        PlayerAbilityData data = AbilityCapabilities.of(mc.player).orElse(null);
        if (data == null || !data.hasAbility() || !data.isActive()) return;

        if (!AbilityCategory.VECMANIP.id().equals(data.getAbility())) return;

        AnalysisHudStyle.Mode mode = ClientSettings.analysisHudMode();
        if (mode == AnalysisHudStyle.Mode.OFF) return;
        List<VectorAnalysisSync.Entry> rows = AnalysisHudStyle.shown(mode,
                ClientVectorAnalysis.entries(), ClientSettings.analysisHudSelected());
        if (rows.isEmpty()) return;

        Window win = mc.getWindow();
        int screenW = win.getGuiScaledWidth();
        int screenH = win.getGuiScaledHeight();

        // Right edge of the CP bar, clamped so the whole block stays on screen.
        float barRight = HudLayout.left(HudLayout.Node.CPBAR, screenW) + 192.8f;
        // The floor of WIDTH + 2 * PAD (126) keeps blockX at or above 0; the ceiling keeps the
        // right edge on screen.
        barRight = Math.max(WIDTH + 2 * PAD, Math.min(screenW, barRight));

        // Clear the CP hint column (and the number block when CP display shows both), at the CP scale of 0.2.
        float hintsYPx = Math.max(CP_HINTS_BOTTOM,
                ClientSettings.cpDisplay() == CpHudStyle.Display.BOTH ? CP_NUMBER_BOTTOM : 0f);
        // The CP bar is drawn at scale 0.2, so 197 units sit 39.4 px below its top, or 47.8 px for
        // 239.
        float scaleTop = HudLayout.top(HudLayout.Node.CPBAR, screenH) + hintsYPx * 0.2f;
        // Clamped so a CP bar placed near the top never pushes rows above the screen.
        float contentTop = Math.max(0f, scaleTop + GAP_BELOW_CP);

        // Rows end above the key hint, or near the screen bottom when the hint leaves no room.
        float keyHintY = HudLayout.top(HudLayout.Node.KEYHINT, screenH) - 4f;
        // The key hint only bounds the rows when it leaves room for at least one line below
        // contentTop.
        float maxBottom = keyHintY > contentTop + LINE_H ? keyHintY : screenH - 4f;
        // Both pads come off the height before rows are counted.
        int maxShown = AnalysisHudStyle.linesFor(rows.size(), maxBottom - contentTop - 2 * PAD, LINE_H);
        if (maxShown <= 0)
        {
            return;
        }
        // A footer row reports the rows the window can't fit; it only ever appears when truncating.
        boolean hidden = maxShown < rows.size();
        // Footer adds a row to the backing height, not to maxShown.
        int row = maxShown + (hidden ? 1 : 0);
        // Example: 3 rows plus a footer give 4 * 14 + 6 = 62.
        float height = row * LINE_H + 2 * PAD;

        // Left edge of the block, so its right edge meets the CP bar's.
        float blockX = barRight - WIDTH - 2 * PAD;

        GuiGraphicsExtractor g = event.getGuiGraphics();
        Font font = mc.font;

        g.pose().pushMatrix();
        g.pose().translate(blockX, contentTop);

        // Translucent black backing behind the rows and the footer.
        g.fill(0, 0, Math.round(WIDTH + 2 * PAD), (int) (height - 2), 0x50000000);

        for (int i = 0; i < maxShown; i++)
        {
            VectorAnalysisSync.Entry e = rows.get(i);
            float y = PAD + i * LINE_H;
            float value = e.value();
            String pct = AnalysisHudStyle.percent(value);
            int pctW = font.width(pct);

            // Elide the name by measured width so it never runs into the percent.
            String name = ClientVectorAnalysis.name(e).getString();
            // Leaves a 4 px gap between the name and the percent.
            int nameMax = Math.round(WIDTH) - pctW - 4;
            if (font.width(name) > nameMax)
            {
                String ell = "\u2026";
                // The max stops a negative width when the percent is wider than the row.
                String trimmed = font.plainSubstrByWidth(name, Math.max(0, nameMax - font.width(ell)));
                name = trimmed + ell;
            }
            g.text(font, name, Math.round(PAD), Math.round(y), 0xFFFFFFFF, true);

            // Right-aligned percent; full points are drawn warmer than partial ones.
            boolean full = VectorAnalysis.full(value);
            // The text ends at WIDTH + PAD (123), flush with the track's right end.
            g.text(font, pct, (int) (WIDTH + PAD - pctW), Math.round(y),
                    full ? 0xFFFFE680 : 0xFF80DDFF, true);

            // Progress bar under the line: a dark track, then the filled fraction.
            int barY = Math.round(y + 10f);
            int trackLen = Math.round(WIDTH);
            g.fill(Math.round(PAD), barY, Math.round(PAD) + trackLen, barY + 2, 0x80303030);
            // Example: a fill of 0.5 gives 60 of the 120 px track.
            int filledLen = Math.round(trackLen * AnalysisHudStyle.fill(value));
            // Skips a zero-width fill for empty values.
            if (filledLen > 0)
            {
                g.fill(Math.round(PAD), barY, Math.round(PAD) + filledLen, barY + 2,
                        full ? 0xFFFFD040 : 0xFF46B3FF);
            }
        }

        if (hidden)
        {
            // The number of rows that were cut.
            String note = Component.translatable("academy.analysis.hud.more",
                    rows.size() - maxShown).getString();
            g.text(font, note, (int) (WIDTH + PAD - font.width(note)), Math.round(PAD + maxShown * LINE_H),
                    0xFFAAAAAA, true);
        }

        g.pose().popMatrix();
        // Set only after drawing and excludes the footer, so it counts analysis rows only.
        lines = maxShown;
    }
}
