/*
 * Draws one block's wireless page in a fixed 742 by 923 layout, scaled to a quarter and centred,
 * from the server's WirelessPageReply. init places the layout and requests the page, and receive
 * stores a reply for the same block. rows() rebuilds the row list from the page on every frame and
 * every click, so drawing and hit-testing always see the same rows. Three text buffers share one
 * focus index that typing edits, and button rows send packets through ClientTerminal built from
 * those buffers.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import io.github.belleto.reacademycraft.client.render.GuiImmediate;
import io.github.belleto.reacademycraft.network.DeveloperNode;
import io.github.belleto.reacademycraft.network.NodePassword;
import io.github.belleto.reacademycraft.network.NodeRename;
import io.github.belleto.reacademycraft.network.WirelessConfig;
import io.github.belleto.reacademycraft.network.WirelessPageReply;
import io.github.belleto.reacademycraft.network.WirelessPageRequest;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * The wireless page of one block, from the server. For a node: rename it and change its password
 * (both need the current password). For any other block: link it to a node in range (with that
 * node's password) or unlink it. Every edit is answered with a fresh page.
 */
public final class TechScreen extends Screen {
    /**
     * W and H are the layout's unscaled size, and SCALE maps layout units to GUI units; e.g. 742 *
     * 0.25 = 185.5 wide.
     */
    static final float W = 742f, H = 923f, SCALE = .25f;
    static final float TEXT = 36f, AREA_X = 60f, AREA_Y = 120f, ROW_W = 611f, ROW_H = 60f;
    /**
     * Indices into text and MAX, and the field number a Row carries.
     */
    static final int NAME = 0, PASSWORD = 1, NEXT = 2;
    /**
     * Length caps in the same order as NAME, PASSWORD, NEXT.
     */
    private static final int[] MAX = {DeveloperNode.MAX_NAME, NodePassword.MAX, NodePassword.MAX};

    /** A row: a text field ({@code field >= 0}) or a button ({@code action}), or plain text. */
    private record Row(Component label, int field, @Nullable Runnable action) {
    }

    private final BlockPos target;
    /**
     * Typed text per field; kept across page refreshes, except the name, which receive overwrites
     * for a node.
     */
    private final String[] text = {"", "", ""};
    private @Nullable WirelessPageReply page;
    /**
     * Starts on the password field, the one row both kinds of page show.
     */
    private int focus = PASSWORD;
    /**
     * Screen position of the layout's top-left corner, set in init.
     */
    private float x0, y0;

    public TechScreen(BlockPos target) {
        super(Component.translatable("academy.app.wireless.name"));
        // immutable() keeps a mutable position passed in from changing the target later.
        this.target = target.immutable();
    }

    /** Shows a page on the open tech screen of the same block; pages for other blocks are dropped. */
    public static void receive(WirelessPageReply reply) {
        if (Minecraft.getInstance().gui.screen() instanceof TechScreen screen && screen.target.equals(reply.target())) {
            screen.page = reply;
            // A node's name buffer is reset to the server's name, replacing any unsent edit;
            // passwords are kept.
            if (reply.node()) screen.text[NAME] = reply.name();
        }
    }

    @Override protected void init() {
        super.init();
        // Centres the scaled layout; init reruns on resize, which also requests the page again.
        x0 = (width - W * SCALE) / 2f;
        y0 = (height - H * SCALE) / 2f;
        ClientTerminal.send(new WirelessPageRequest(target));
    }

    private List<Row> rows() {
        List<Row> rows = new ArrayList<>();
        if (page == null) {
            // A single loading row with no field or action, so clicks on it do nothing.
            rows.add(new Row(Component.translatable("academy.tech.loading"), -1, null));
            return rows;
        }
        if (page.node()) {
            rows.add(new Row(Component.translatable("academy.tech.name"), NAME, null));
            rows.add(new Row(Component.translatable("academy.tech.password"), PASSWORD, null));
            rows.add(new Row(Component.translatable("academy.tech.new_password"), NEXT, null));
            rows.add(new Row(Component.translatable("academy.tech.rename"), -1, () -> {
                // Rename is skipped for a blank name; the current password goes along with it.
                if (!text[NAME].isBlank()) ClientTerminal.send(new NodeRename(target, text[PASSWORD], text[NAME]));
            }));
            rows.add(new Row(Component.translatable("academy.tech.set_password"), -1,
                    () -> ClientTerminal.send(new NodePassword(target, text[PASSWORD], text[NEXT]))));
            return rows;
        }
        rows.add(new Row(Component.translatable("academy.tech.password"), PASSWORD, null));
        BlockPos linked = page.linked();
        // Unlinking sends a null node with an empty password.
        rows.add(linked == null ? new Row(Component.translatable("academy.tech.unlinked"), -1, null)
                : new Row(Component.translatable("academy.tech.unlink", linkedName(linked)), -1,
                        () -> ClientTerminal.send(new WirelessConfig(target, null, ""))));
        for (WirelessPageReply.Entry node : page.nodes()) {
            // One row per node in range; clicking it links to that node with whatever is in the
            // password field, and a locked node gets its own label.
            rows.add(new Row(Component.translatable(node.locked() ? "academy.tech.node_locked" : "academy.tech.node",
                    node.name(), node.pos().toShortString()), -1,
                    () -> ClientTerminal.send(new WirelessConfig(target, node.pos(), text[PASSWORD]))));
        }
        return rows;
    }

    private String linkedName(BlockPos linked) {
        // The node's name if it is listed, else its coordinates.
        for (WirelessPageReply.Entry node : page.nodes()) {
            if (node.pos().equals(linked)) return node.name();
        }
        return linked.toShortString();
    }

    /**
     * Left empty; the transparent background is drawn in extractRenderState instead.
     */
    @Override public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float partial) {
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partial) {
        extractTransparentBackground(g);
        // Everything until popMatrix is in layout units: moved to the origin, then scaled down.
        g.pose().pushMatrix();
        g.pose().translate(x0, y0);
        g.pose().scale(SCALE, SCALE);
        AbilitySettingsScreen.window(g);
        TerminalHud.text(g, font, title.getString(), 96f, 40f, 531f, 49f, TEXT, 0, 1, 235);
        List<Row> rows = rows();
        // ux and uy undo the translate and scale, so hover tests use layout units.
        float x = ux(mx), y = uy(my);
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            float ry = AREA_Y + i * ROW_H;
            boolean hover = x >= AREA_X && x < AREA_X + ROW_W && y >= ry && y < ry + ROW_H;
            // The focused field is always highlighted; other rows only while hovered and only if
            // they have a field or an action.
            if (row.field() == focus || hover && (row.field() >= 0 || row.action() != null)) {
                DeveloperScreen.rect(g, AREA_X, ry, ROW_W, ROW_H, 1f, 1f, 1f, .15686275f);
            }
            String label = row.label().getString();
            if (row.field() >= 0) {
                // Passwords show as stars; the focused field ends in a cursor.
                String value = row.field() == NAME ? text[NAME] : "*".repeat(text[row.field()].length());
                label += ": " + value + (row.field() == focus ? "_" : "");
            }
            TerminalHud.text(g, font, label, AREA_X + 15f, ry, ROW_W - 30f, ROW_H, TEXT, 0, 1,
                    row.field() >= 0 || row.action() != null ? 255 : 160);
            DeveloperScreen.rect(g, AREA_X, ry + ROW_H - 2f, ROW_W, 2f, 1f, 1f, 1f, .15686275f);
        }
        g.pose().popMatrix();
        // Reset so later GUI drawing is not tinted.
        GuiImmediate.setShaderColor(1, 1, 1, 1);
    }

    private float ux(double mx) {
        // E.g. x0 100 and mouse at 115 give (115 - 100) / 0.25 = 60, the left edge of the row
        // area.
        return (float) ((mx - x0) / SCALE);
    }

    private float uy(double my) {
        return (float) ((my - y0) / SCALE);
    }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        float x = ux(event.x()), y = uy(event.y());
        List<Row> rows = rows();
        // floor keeps points above AREA_Y negative so they fail the index check; e.g. y 250 gives
        // (250 - 120) / 60 = 2.17, row 2.
        int index = (int) Math.floor((y - AREA_Y) / ROW_H);
        if (event.button() == 0 && x >= AREA_X && x < AREA_X + ROW_W && index >= 0 && index < rows.size()) {
            Row row = rows.get(index);
            // A field row takes focus, while a button row leaves focus where it was.
            if (row.field() >= 0) focus = row.field();
            if (row.action() != null) row.action().run();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override public boolean keyPressed(KeyEvent event) {
        // Removes the last UTF-16 unit of the focused field; on an empty field the key falls
        // through to the default handling.
        if (event.key() == InputConstants.KEY_BACKSPACE && !text[focus].isEmpty()) {
            text[focus] = text[focus].substring(0, text[focus].length() - 1);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override public boolean charTyped(CharacterEvent event) {
        String typed = Character.toString(event.codepoint());
        // Control characters are refused, and so is anything that would push the field past its
        // cap; length counts UTF-16 units.
        if (Character.isISOControl(event.codepoint()) || text[focus].length() + typed.length() > MAX[focus]) return false;
        text[focus] += typed;
        return true;
    }

    @Override public boolean isPauseScreen() {
        return false;
    }
}
