/*
 * Shows the state of one developer menu and turns clicks into requests to the server. Drawing and
 * hit testing share one panel unit space: init centres a W by H panel scaled by SCALE, and ux and
 * uy map mouse pixels back into that space. Rows and buttons are laid out from the AREA, ROW and
 * BUTTON constants, so the render pass and mouseClicked agree on where every button sits. The
 * develop button sends a DevelopCategoryStart built from the cached factor plan. Learn buttons
 * send DevelopSkill for built-in skills and DevelopAddonSkill for add-ons.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.ability.AbilityRegistry;
import io.github.belleto.reacademycraft.ability.RegistryViews;
import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.client.render.GuiImmediate;
import io.github.belleto.reacademycraft.develop.DeveloperMenu;
import io.github.belleto.reacademycraft.develop.FactorPlan;
import io.github.belleto.reacademycraft.network.AcademyNetwork;
import io.github.belleto.reacademycraft.network.AcademyRulesSnapshot;
import io.github.belleto.reacademycraft.network.DevelopAddonSkill;
import io.github.belleto.reacademycraft.network.DevelopCategoryStart;
import io.github.belleto.reacademycraft.network.DevelopSkill;
import io.github.belleto.reacademycraft.network.DeveloperNode;
import io.github.belleto.reacademycraft.skill.DarkMatter;
import io.github.belleto.reacademycraft.skill.PassiveSkillDisplay;
import io.github.belleto.reacademycraft.skill.SkillStatusLines;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.skill.SkillCatalog;
import io.github.belleto.reacademycraft.skill.SkillTreeLayout;
import io.github.belleto.reacademycraft.world.AcademyContent;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.joml.Matrix3x2f;

/**
 * The developer's screen: the category and the factor plan with its develop button, then the skills
 * the category offers, learned (with their progress), learnable (a learn button) or locked. The viewer
 * shows the same without buttons. Also the GUI's textured-quad and rectangle helpers.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class DeveloperScreen extends Screen implements MenuAccess<DeveloperMenu> {
    /**
     * Panel size in texture units and the scale to GUI pixels: 742 × 0.25 = 185.5 and 923 × 0.25 =
     * 230.75 pixels on screen. TEXT is the text height in the same units.
     */
    static final float W = 742f, H = 923f, SCALE = .25f, TEXT = 36f;
    static final float AREA_X = 60f, AREA_Y = 120f, ROW_W = 611f, ROW_H = 60f;
    /**
     * BUTTON_X = 60 + 611 − 150 = 521, so every button sits flush with the right end of its row.
     */
    static final float BUTTON_W = 150f, BUTTON_H = 40f, BUTTON_X = AREA_X + ROW_W - BUTTON_W;
    /** The skill list starts below the category and plan rows. */
    static final float LIST_Y = AREA_Y + 2 * ROW_H + 20f;
    /**
     * Rows shown at once; the rows drawn are first through first + 8.
     */
    static final int VISIBLE = 9;

    /** The last node line received, kept with its menu id and shown only for that menu. */
    private static int nodeMenu = -1;
    /**
     * Static, so the line outlives a single screen instance; nodeMenu tags it so that another menu
     * never shows it.
     */
    private static String node = "";

    private final DeveloperMenu menu;
    /** Refusals counted before the last develop click; a higher count means that click was refused. */
    private int refusalsSeen = ClientDevelopFactor.refusals();
    /**
     * Top-left corner of the scaled panel in GUI pixels, set by init.
     */
    private float x0, y0;
    /**
     * Index of the top visible skill row; mouseScrolled changes it and every render clamps it to
     * the list length.
     */
    private int first;

    public DeveloperScreen(DeveloperMenu menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @SubscribeEvent
    public static void registerScreen(RegisterMenuScreensEvent event) {
        // Binds the developer menu type to this constructor, so opening that menu on the client
        // opens this screen.
        event.register(AcademyContent.DEVELOPER_MENU.get(), DeveloperScreen::new);
    }

    /**
     * Overwrites any earlier line, whatever menu it was for; rendering compares nodeMenu with its
     * own container id.
     */
    public static void receive(DeveloperNode packet) {
        nodeMenu = packet.containerId();
        node = packet.name();
    }

    @Override
    public DeveloperMenu getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        // Centres the panel. init runs again on resize, so x0 and y0 follow the window size: for a
        // 400-pixel wide window, x0 = (400 − 185.5) / 2 = 107.25.
        x0 = (width - W * SCALE) / 2f;
        y0 = (height - H * SCALE) / 2f;
    }

    @Nullable
    private PlayerAbilityData data() {
        // Null when there is no player or the ability capability is absent; the render and click
        // paths then skip everything that needs the data.
        return minecraft.player == null ? null : AbilityCapabilities.of(minecraft.player).orElse(null);
    }

    /** The skills the category offers (the generic courses included), by level. */
    private static List<SkillCatalog.Definition> skills(PlayerAbilityData data) {
        // Rebuilt on every render and every click, so both see the same order and a row index
        // names the same skill in both. The sort uses level only, and a stable sort keeps the
        // registry order among equal levels.
        return AbilityRegistry.INSTANCE.skills().stream().map(SkillCatalog.Definition::new)
                .filter(skill -> skill.offeredTo(data.getAbility()) && DarkMatter.learnable(skill.id()))
                .sorted(Comparator.comparingInt(skill -> skill.skill().level())).toList();
    }

    /** As the server will decide: add-ons by its availability list, built-ins by their requirements and the server's rules. */
    private boolean learnable(PlayerAbilityData data, SkillCatalog.Definition skill) {
        // The viewer never offers learning, so its rows show only learned progress or the level
        // label.
        if (menu.isViewer()) return false;
        if (!skill.skill().id().isAcademy()) return ClientDevelopAddons.available(skill.id());
        AcademyRulesSnapshot rules = ClientAcademyRules.rules();
        // With no rules snapshot, no skill counts as disabled; the disabled list is matched
        // against the id's path alone.
        return skill.canLearn(data) && (rules == null || !rules.disabledSkills().contains(skill.id().getPath()));
    }

    /**
     * Maps the plan mode to its status line; a null plan shows the waiting text.
     */
    private static Component plan(@Nullable FactorPlan plan) {
        if (plan == null) return Component.translatable("academy.developer.ui.plan.waiting");
        return switch (plan.mode()) {
            case FACTOR -> Component.translatable("academy.developer.ui.plan.factor", RegistryViews.categoryName(plan.category()));
            case RANDOM -> Component.translatable("academy.developer.ui.plan.random", plan.candidates());
            case SAME_ONLY -> Component.translatable("academy.developer.ui.plan.same_only");
            case NO_CANDIDATE -> Component.translatable("academy.developer.ui.plan.none");
        };
    }

    /**
     * Left empty so the default background is not drawn; extractRenderState draws its own
     * transparent background first.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float partial) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partial) {
        extractTransparentBackground(g);
        // Everything before popMatrix is in panel units: it is offset by x0 and y0 and scaled by
        // SCALE, the inverse of ux and uy used in hit tests.
        g.pose().pushMatrix();
        g.pose().translate(x0, y0);
        g.pose().scale(SCALE, SCALE);
        AbilitySettingsScreen.window(g);
        TerminalHud.text(g, font, title.getString(), 40f, 40f, 400f, 49f, TEXT, 0, 1, 235);
        // Shown only for the menu the line was sent for; an empty name shows the no-node text.
        if (nodeMenu == menu.containerId) {
            String line = node.isEmpty() ? Component.translatable("academy.developer.ui.no_node").getString() : node;
            TerminalHud.text(g, font, line, 440f, 40f, 262f, 49f, TEXT * .8f, 2, 1, 200);
        }
        PlayerAbilityData data = data();
        // The mouse in panel units, used for the hover shade of buttons.
        float x = ux(mx), y = uy(my);
        Component category = data == null || !data.hasAbility() ? Component.translatable("academy.developer.ui.no_category")
                : Component.translatable("academy.developer.ui.category", RegistryViews.categoryName(data.getAbility()), data.getLevel());
        TerminalHud.text(g, font, category.getString(), AREA_X + 15f, AREA_Y, ROW_W - 30f, ROW_H, TEXT, 0, 1, 255);
        if (data != null && !menu.isViewer()) {
            FactorPlan plan = ClientDevelopFactor.plan(menu.containerId);
            // A refusal counted since the last develop click replaces the plan text until the next
            // click updates refusalsSeen.
            Component text = ClientDevelopFactor.refusals() > refusalsSeen
                    ? Component.translatable("academy.developer.ui.plan.refused") : plan(plan);
            TerminalHud.text(g, font, text.getString(), AREA_X + 15f, AREA_Y + ROW_H, ROW_W - BUTTON_W - 30f, ROW_H, TEXT, 0, 1, 220);
            // Without a startable plan the button only asks for a fresh one.
            boolean startable = plan != null && plan.startable();
            button(g, startable ? "academy.developer.ui.develop" : "academy.developer.ui.refresh", AREA_Y + ROW_H, x, y);
        }
        if (data != null) {
            List<SkillCatalog.Definition> skills = skills(data);
            // This clamp also bounds what mouseScrolled leaves behind. With 12 skills, first stays
            // within 0 to 3; with 9 or fewer it is always 0.
            first = Mth.clamp(first, 0, Math.max(0, skills.size() - VISIBLE));
            // Draws min(9, size − first) rows, one ROW_H apart starting at LIST_Y.
            for (int i = 0; i < Math.min(VISIBLE, skills.size() - first); i++) {
                row(g, data, skills.get(first + i), LIST_Y + i * ROW_H, x, y);
            }
        }
        // Over the category line, the status of every skill of the category (proficiency, course bonuses).
        if (data != null && in(x, y, AREA_X, AREA_Y, ROW_W, ROW_H)) {
            // The status panel is drawn after the rows, so it covers them; its height is one TEXT
            // per line.
            List<String> lines = SkillStatusLines.of(data, baseCp());
            rect(g, AREA_X, AREA_Y + ROW_H, ROW_W, lines.size() * TEXT, 0f, 0f, 0f, .85f);
            for (int i = 0; i < lines.size(); i++)
                TerminalHud.text(g, font, lines.get(i), AREA_X + 15f, AREA_Y + ROW_H + i * TEXT, ROW_W - 30f, TEXT, TEXT * .7f, 0, 1, 230);
        }
        g.pose().popMatrix();
        // Restores the shader colour so later GUI drawing is not tinted.
        GuiImmediate.setShaderColor(1, 1, 1, 1);
    }

    /**
     * ry is the top of the row; x and y are the mouse in panel units, passed on for the button
     * hover.
     */
    private void row(GuiGraphicsExtractor g, PlayerAbilityData data, SkillCatalog.Definition skill, float ry, float x, float y) {
        Identifier id = skill.id();
        Identifier icon = SkillTreeLayout.icon(id);
        boolean learned = data.hasLearned(id);
        // Unlearned skills draw their icon at half alpha. The tint stays in the shader colour
        // until the next draw sets it.
        if (icon != null) quad(g, icon, AREA_X + 10f, ry + 10f, 40f, 40f, 1f, 1f, 1f, learned ? 1f : .5f);
        TerminalHud.text(g, font, Component.translatable(skill.translation()).getString(), AREA_X + 60f, ry, 330f, ROW_H,
                TEXT, 0, 1, learned ? 255 : 160);
        if (learned) {
            PassiveSkillDisplay.Line extra = PassiveSkillDisplay.line(data, id, baseCp());
            if (extra != null) TerminalHud.text(g, font, Component.translatable(extra.key(), extra.args().toArray()).getString(),
                    AREA_X + 60f, ry + ROW_H * .55f, 330f, ROW_H * .45f, TEXT * .7f, 0, 1, 200);
            // The progress bar is a dark track the width of a button, then a fill of width 150 ×
            // ring, with ring clamped to 0 to 1. A ring of 0.4 fills 60 units.
            float ring = PassiveSkillDisplay.ring(data, id, baseCp());
            rect(g, BUTTON_X, ry + 27f, BUTTON_W, 6f, .1882353f, .1882353f, .1882353f, 1f);
            rect(g, BUTTON_X, ry + 27f, BUTTON_W * Mth.clamp(ring, 0f, 1f), 6f, .27f, .7f, 1f, 1f);
        } else if (learnable(data, skill)) {
            button(g, "academy.developer.ui.learn", ry, x, y);
        } else {
            // Neither learned nor learnable: the skill's level stands where the button would be,
            // in dim text.
            TerminalHud.text(g, font, Component.translatable("academy.developer.ui.level", skill.skill().level()).getString(),
                    BUTTON_X, ry, BUTTON_W, ROW_H, TEXT, 2, 1, 120);
        }
        // Faint separator along the bottom of the row.
        rect(g, AREA_X, ry + ROW_H - 2f, ROW_W, 2f, 1f, 1f, 1f, .15686275f);
    }

    private void button(GuiGraphicsExtractor g, String key, float ry, float x, float y) {
        // Uses the same rectangle that mouseClicked tests, from BUTTON_X to BUTTON_X + 150 and
        // from ry + 10 to ry + 50. Hovered buttons get shade 85/255, others 51/255.
        float c = (in(x, y, BUTTON_X, ry + 10f, BUTTON_W, BUTTON_H) ? 85 : 51) / 255f;
        rect(g, BUTTON_X, ry + 10f, BUTTON_W, BUTTON_H, c, c, c, 1f);
        TerminalHud.text(g, font, Component.translatable(key).getString(), BUTTON_X, ry + 10f, BUTTON_W, BUTTON_H, TEXT * .8f, 1, 1, 255);
    }

    /** The level-5 initial CP of the server's rules, which radiation intensify's progress is measured against. */
    @Nullable
    private static Float baseCp() {
        AcademyRulesSnapshot rules = ClientAcademyRules.rules();
        // Null when ClientAcademyRules has no snapshot; callers pass that null on to the skill
        // displays.
        return rules == null ? null : rules.initCp().get(5);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        PlayerAbilityData data = data();
        float x = ux(event.x()), y = uy(event.y());
        // Only left clicks act, and only on a non-viewer screen that has ability data; anything
        // else goes to the default handling.
        if (event.button() != 0 || data == null || menu.isViewer()) return super.mouseClicked(event, doubleClick);
        // The develop button sits in the plan row, at the same spot as the button drawn with ry =
        // AREA_Y + ROW_H.
        if (in(x, y, BUTTON_X, AREA_Y + ROW_H + 10f, BUTTON_W, BUTTON_H)) {
            FactorPlan plan = ClientDevelopFactor.plan(menu.containerId);
            // The refusal count is taken before sending, so a refusal counted after this click
            // raises the count above it and the plan row shows the refused text.
            refusalsSeen = ClientDevelopFactor.refusals();
            // Without a plan the action follows from the data: CHANGE when an ability is held,
            // ACQUIRE otherwise.
            int action = plan != null ? plan.action() : data.hasAbility() ? DeveloperMenu.CHANGE : DeveloperMenu.ACQUIRE;
            // A plan that is not startable is sent as null, so the request carries only the
            // action.
            AcademyNetwork.sendToServer(new DevelopCategoryStart(menu.containerId, action,
                    plan != null && plan.startable() ? plan : null));
            return true;
        }
        List<SkillCatalog.Definition> skills = skills(data);
        // The row under the cursor: y = 380 gives floor((380 − 260) / 60) = 2, the third visible
        // row, which is skill first + 2. Above the list the index is negative and the check below
        // rejects it.
        int index = (int) Math.floor((y - LIST_Y) / ROW_H);
        if (index >= 0 && index < VISIBLE && first + index < skills.size()
                && in(x, y, BUTTON_X, LIST_Y + index * ROW_H + 10f, BUTTON_W, BUTTON_H)) {
            SkillCatalog.Definition skill = skills.get(first + index);
            // The click is consumed even when nothing can be learned, so it never falls through to
            // the default handler.
            if (data.hasLearned(skill.id()) || !learnable(data, skill)) return true;
            // Built-in skills and add-ons are requested with different packets; add-on requests
            // carry no container id.
            if (skill.skill().id().isAcademy()) {
                ClientPacketDistributor.sendToServer(new DevelopSkill(menu.containerId, skill.id()));
            } else {
                AcademyNetwork.sendToServer(new DevelopAddonSkill(skill.id()));
            }
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Moves one row per scroll notch, against the scroll direction. Only the lower bound is
        // kept here; the upper one comes from the clamp in the next render.
        first = Math.max(0, first - (int) Math.signum(scrollY));
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Closing the player's container as well ends the menu together with the screen.
        if (minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }

    private float ux(double mx) {
        // Inverse of the render transform: a mouse x of x0 + 25 maps to 25 / 0.25 = 100 panel
        // units.
        return (float) ((mx - x0) / SCALE);
    }

    private float uy(double my) {
        return (float) ((my - y0) / SCALE);
    }

    private static boolean in(float x, float y, float bx, float by, float bw, float bh) {
        // A half-open box: the left and top edges count as inside, the right and bottom edges do
        // not.
        return x >= bx && x < bx + bw && y >= by && y < by + bh;
    }

    /** A whole texture as a quad in the current pose, tinted by (r, g, b, a). */
    public static void quad(GuiGraphicsExtractor g, Identifier tex, float x, float y, float w, float h,
            float r, float gr, float b, float a) {
        // Passes the full 0 to 1 UV range.
        quad(g, tex, x, y, w, h, 0f, 0f, 1f, 1f, r, gr, b, a);
    }

    /**
     * A textured quad over the normalised UV box (u0, v0)-(u1, v1). The tint goes into the global
     * shader colour, which callers reset when they are done.
     */
    public static void quad(GuiGraphicsExtractor g, Identifier tex, float x, float y, float w, float h,
            float u0, float v0, float u1, float v1, float r, float gr, float b, float a) {
        GuiImmediate.setShader(GuiImmediate.Shader.TEX_COLOR_CUT);
        GuiImmediate.setShaderTexture(0, tex);
        GuiImmediate.setShaderColor(r, gr, b, a);
        Matrix3x2f pose = GuiImmediate.matrix(g);
        // Corners go top-left, bottom-left, bottom-right, top-right, with v1 on the bottom edge;
        // the pose taken from g maps them to the screen.
        GuiImmediate.begin(g).addVertex(pose, x, y, 0f).setUv(u0, v0).addVertex(pose, x, y + h, 0f).setUv(u0, v1)
                .addVertex(pose, x + w, y + h, 0f).setUv(u1, v1).addVertex(pose, x + w, y, 0f).setUv(u1, v0).end();
    }

    /** A flat-coloured rectangle in the current pose; the colour goes into the global shader colour as in quad. */
    public static void rect(GuiGraphicsExtractor g, float x, float y, float w, float h, float r, float gr, float b, float a) {
        // Same corner order as quad, with no texture or UV.
        GuiImmediate.setShader(GuiImmediate.Shader.COLOR);
        GuiImmediate.setShaderColor(r, gr, b, a);
        Matrix3x2f pose = GuiImmediate.matrix(g);
        GuiImmediate.begin(g).addVertex(pose, x, y, 0f).addVertex(pose, x, y + h, 0f)
                .addVertex(pose, x + w, y + h, 0f).addVertex(pose, x + w, y, 0f).end();
    }
}
