/*
 * Lays out a grid of PRESETS rows by SLOTS cells and reads every binding from the local player's
 * ability data each frame, so the screen keeps no state of its own. A left click on a cell picks
 * the next binding from choices() and sends a PresetEdit packet; the grid changes only when the
 * server's sync updates that data. Drawing and hit-testing share x0(), CELL_W and in(), so the
 * cell that lights up under the cursor is the one a click edits.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.ability.RegistryViews;
import io.github.belleto.reacademycraft.api.ActivationKind;
import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.PresetEdit;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.skill.SkillCatalog;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The preset editor: the four presets and their four slots. A click steps a slot through the player's
 * learned, non-passive skills of its category and none; the bindings shown are the player's synced data,
 * which the server sends back after every edit.
 */
public final class PresetEditScreen extends Screen {
    /**
     * LABEL_W is the preset label column, CELL_W the width of each slot cell.
     */
    static final int LABEL_W = 50, CELL_W = 80, ROW_H = 14, TOP = 34;
    /**
     * E.g. with 4 slots, 50 + 4 * 80 = 370 units wide.
     */
    static final int W = LABEL_W + PlayerAbilityData.SLOTS * CELL_W;

    public PresetEditScreen() {
        super(Component.translatable("key.academy.edit_preset"));
    }

    /** Opens the screen; the edit key calls this. */
    public static void open() {
        Minecraft.getInstance().gui.setScreen(new PresetEditScreen());
    }

    private int x0() {
        return (width - W) / 2;
    }

    private PlayerAbilityData data() {
        // Null when there is no player or no ability capability; drawing then stops after the
        // title and clicks pass on.
        return minecraft.player == null ? null : AbilityCapabilities.of(minecraft.player).orElse(null);
    }

    /** What a slot steps through: the learned skills a slot key can cast, in learning order, then none. */
    private static List<Identifier> choices(PlayerAbilityData data) {
        List<Identifier> out = new ArrayList<>();
        for (Identifier skill : data.learnedSkills()) {
            SkillCatalog.Definition definition = SkillCatalog.find(skill);
            // A skill counts only if the catalog knows it, it is not passive, and its category
            // equals the player's current ability; a null category never matches.
            if (definition != null && definition.skill().kind() != ActivationKind.PASSIVE
                    && definition.category() != null && definition.category().equals(data.getAbility())) out.add(skill);
        }
        // null stands for an empty slot and always ends the list, so the cycle passes through none
        // and the modulo in mouseClicked never divides by zero.
        out.add(null);
        return out;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partial) {
        extractTransparentBackground(g);
        int x0 = x0();
        // The backdrop height depends only on the preset count.
        g.fill(x0 - 6, TOP - 24, x0 + W + 6, TOP + PlayerAbilityData.PRESETS * ROW_H + 6, 0xC0101820);
        g.text(font, title.getString(), x0, TOP - 18, 0xFFFFFFFF, true);
        PlayerAbilityData data = data();
        if (data == null) return;
        for (int preset = 0; preset < PlayerAbilityData.PRESETS; preset++) {
            int y = TOP + preset * ROW_H;
            // Labels count from 1, and the current preset is tinted.
            g.text(font, Component.translatable("academy.hud.preset", preset + 1).getString(), x0 + 2, y + 3,
                    preset == data.getCurrentPreset() ? 0xFFB0D8FF : 0xFFFFFFFF, false);
            for (int slot = 0; slot < PlayerAbilityData.SLOTS; slot++) {
                int x = x0 + LABEL_W + slot * CELL_W;
                Identifier skill = data.getSlot(preset, slot);
                // An empty slot shows the none label; a bound slot shows the skill's registry name
                // key.
                String name = Component.translatable(skill == null ? "academy.preset_edit.none"
                        : RegistryViews.skillNameKey(skill)).getString();
                // Cells are drawn two units narrower than CELL_W and one unit shorter than ROW_H,
                // the same bounds in() tests.
                g.fill(x, y, x + CELL_W - 2, y + ROW_H - 1, in(mx, my, x, y) ? 0xFF556070 : 0xFF333A44);
                g.text(font, font.plainSubstrByWidth(name, CELL_W - 6), x + 3, y + 3, skill == null ? 0xFF909090 : 0xFFFFFFFF, false);
            }
        }
    }

    private static boolean in(double x, double y, int bx, int by) {
        // Clicks in the gap between cells hit nothing.
        return x >= bx && x < bx + CELL_W - 2 && y >= by && y < by + ROW_H - 1;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        PlayerAbilityData data = data();
        if (event.button() != 0 || data == null) return super.mouseClicked(event, doubleClick);
        for (int preset = 0; preset < PlayerAbilityData.PRESETS; preset++) {
            for (int slot = 0; slot < PlayerAbilityData.SLOTS; slot++) {
                // Cell bounds are recomputed from the indices; only the cell under the cursor goes
                // on.
                if (!in(event.x(), event.y(), x0() + LABEL_W + slot * CELL_W, TOP + preset * ROW_H)) continue;
                // A binding the list no longer holds (indexOf -1) steps to the first choice.
                List<Identifier> choices = choices(data);
                // Steps to the entry after the current one, wrapping; e.g. with choices [a, b,
                // null], b goes to null, and null goes (2 + 1) % 3 = 0, to a.
                Identifier next = choices.get((choices.indexOf(data.getSlot(preset, slot)) + 1) % choices.size());
                // Local data is left alone, and the shown binding changes when the server syncs
                // back; the click is consumed even without a connection.
                if (minecraft.getConnection() != null) ClientPacketDistributor.sendToServer(new PresetEdit(preset, slot, next));
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
