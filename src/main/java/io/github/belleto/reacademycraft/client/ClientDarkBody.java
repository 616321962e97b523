/*
 * Keeps a client-side visual state for each entity in the dark body form and applies it at render
 * time. Server packets arrive through receive and create or update entries in MARKS. Other client
 * code can pin entries in EXTERNAL through holdExternal and releaseExternal, using holder tokens.
 * The tick handler advances flash timers and bob phase for both maps and evicts entries whose
 * entity is gone. The three maps are shared static state tied to the level stored in world, and
 * they are wiped when the client level changes or the player logs out. During a flash, renderers
 * send their submissions through whiten, which pushes light and overlay coordinates toward full
 * white.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.DarkWingAction;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.gizmos.DrawableGizmoPrimitives;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.submit.RenderPhaseKey;

import org.joml.Quaternionf;

@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientDarkBody {

    private ClientDarkBody() {}

    /**
     * True only when the local player exists and its ability data reports dark body. With no
     * player or no capability data it is false, so the HUD layers stay visible.
     */
    public static boolean active() {
        LocalPlayer self = Minecraft.getInstance().player;
        PlayerAbilityData data = self == null ? null : AbilityCapabilities.of(self).orElse(null);
        return data != null && data.isDarkBody();
    }

    // —— 原版 HUD：暗影形态不显示血量/饥饿/呼吸泡 ————————————————
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void overlay(RenderGuiLayerEvent.Pre event) {
        Identifier id = event.getName();
        // Cancels only the health, food and air layers, and only while active() holds. Checking
        // the id first skips the capability lookup for every other layer.
        if ((id.equals(VanillaGuiLayers.PLAYER_HEALTH)
                || id.equals(VanillaGuiLayers.FOOD_LEVEL)
                || id.equals(VanillaGuiLayers.AIR_LEVEL))
                && active()) {
            event.setCanceled(true);
        }
    }

    // —— 闪白 ————————————————————————————————
    // 上升 5 tick，保持 30 tick，衰减 15 tick
    static final int FLASH_RISE = 5, FLASH_HOLD = 30, FLASH_DECAY = 15;

    // 晃悠相位每 tick 增量：静止 / 移动
    static final float BOB_IDLE_SPEED = Mth.PI / 30f;
    /**
     * Idle bobbing adds PI/30 per tick, so one full 2π cycle takes 60 ticks. Full movement adds
     * PI/12, a 24-tick cycle.
     */
    static final float BOB_MOVE_SPEED = Mth.PI / 12f;

    /** 每实体一份视觉状态：闪白+晃悠 */
    public static final class Mark {
        /**
         * Set by receive or holdExternal. While true, the tick handler keeps the mark alive even
         * after its flash ends.
         */
        boolean body;
        int flashTicks = -1;                    // >=0 闪中
        float moveO, move;                      // 运动幅度（站≈0、身体位移≈1，15%/tick 软化）
        float phaseO, phase;                    // 晃悠主相位（每 tick 累加，不取绝对时间）
        /**
         * Returns flash intensity in 0..1, interpolated by partial tick: a linear ramp over the
         * rise, 1 through the hold, and a linear fall over the decay. For example, flashTicks 2 at
         * pt 0.5 gives 2.5/5 = 0.5, and flashTicks 42 at pt 0.5 gives 1 - (42.5 - 35)/15 = 0.5. A
         * negative counter means no flash and yields 0.
         */
        public float flash(float pt) {
            if (flashTicks < 0) return 0f;
            float t = flashTicks + pt;
            if (t < FLASH_RISE) return t / FLASH_RISE;
            if (t < FLASH_RISE + FLASH_HOLD) return 1f;
            return Math.max(0f, 1f - (t - FLASH_RISE - FLASH_HOLD) / FLASH_DECAY);
        }
        /**
         * The move and phase accessors below return the static preview values when these are set,
         * so a preview override applies to every mark at once. Otherwise they interpolate between
         * the previous and current tick values.
         */
        public boolean body() { return body; }
        /** 运动幅度（0..1） */
        public float move(float pt) { return previewMove != null ? previewMove : Mth.lerp(pt, moveO, move); }
        /** 晃悠主相位（弧度） */
        public float phase(float pt) { return previewPhase != null ? previewPhase : Mth.lerp(pt, phaseO, phase); }
    }
    /**
     * Keyed by entity id, which only has meaning within one level. world records that level so
     * that each entry point can clear all three maps when it changes.
     */
    private static final Map<Integer, Mark> MARKS = new HashMap<>();
    private static @Nullable ClientLevel world;

    // —— 预览覆盖：非 null 时取代插值结果 ——
    private static @Nullable Float previewPhase, previewMove;
    /** 设置预览相位与运动幅度；传 null 恢复插值 */
    public static void previewBob(@Nullable Float phase, @Nullable Float move) {
        // The two overrides are independent: passing null for one restores interpolation for that
        // value only.
        previewPhase = phase; previewMove = move;
    }

    public static void receive(DarkWingAction pkt) {
        ClientLevel now = Minecraft.getInstance().level;
        // A level switch discards marks from the old level before this packet is recorded, so ids
        // from the previous level cannot match new entities.
        if (now != world) { MARKS.clear(); EXTERNAL.clear(); HOLDS.clear(); world = now; }
        // A packet for an entity without a mark creates one. A packet with value 0 and no running
        // flash therefore leaves a mark that the next tick drops.
        Mark mark = MARKS.computeIfAbsent(pkt.entityId(), id -> new Mark());
        // kind 7：进入身体形态并开始闪白
        if (pkt.kind() == 7) { mark.body = true; mark.flashTicks = 0; }
        else mark.body = pkt.value() != 0;
    }

    public static @Nullable Mark mark(int entityId) { return MARKS.get(entityId); }

    /** 本人标记处于身体形态时优先，否则取外部光环标记。 */
    public static @Nullable Mark haloMark(int entityId) {
        // A mark in MARKS that is not in body form, such as one still flashing after leaving it,
        // gives way to the external mark. Returns null when neither exists.
        Mark own = MARKS.get(entityId);
        return own != null && own.body ? own : EXTERNAL.get(entityId);
    }

    /** 外部光环标记表：实体消失或持有者全部释放时移除。 */
    private static final Map<Integer, Mark> EXTERNAL = new HashMap<>();
    /** 每个外部标记的持有者；全部释放后 EXTERNAL 也清。 */
    private static final Map<Integer, Set<Object>> HOLDS = new HashMap<>();

    static void holdExternal(int entityId, Object holder) {
        ClientLevel now = Minecraft.getInstance().level;
        if (now != world) { MARKS.clear(); EXTERNAL.clear(); HOLDS.clear(); world = now; }
        // Any hold forces body on. Repeated holds by the same holder collapse in the set, so one
        // release undoes them.
        EXTERNAL.computeIfAbsent(entityId, id -> new Mark()).body = true;
        HOLDS.computeIfAbsent(entityId, id -> new HashSet<>()).add(holder);
    }
    static void releaseExternal(int entityId, Object holder) {
        Set<Object> holders = HOLDS.get(entityId);
        // Releasing an unknown entity, or a holder that never held it, does nothing. The mark is
        // dropped only after the last holder releases.
        if (holders == null || !holders.remove(holder)) return;
        if (holders.isEmpty()) { HOLDS.remove(entityId); EXTERNAL.remove(entityId); }
    }

    /** 调试计：EXTERNAL 表规模（标记实体总数）。 */
    public static int externalHalos() { return EXTERNAL.size(); }

    /**
     * Advances bob state by one tick. Motion is horizontal distance plus half the vertical change:
     * 0.2 blocks or more saturates the target at 1, and active wing flight forces 1. For example,
     * 0.1 blocks horizontal with no vertical change gives a target of 0.5. The amplitude closes
     * 15% of the gap each tick, so going from 0 toward 1 it reads 0.15 after one tick and about
     * 0.28 after two.
     */
    private static void advance(Mark mark, Entity entity) {
        ClientDarkWings.State wing = ClientDarkWings.state(entity.getId());
        double move = Math.hypot(entity.getX() - entity.xo, entity.getZ() - entity.zo)
                + Math.abs(entity.getY() - entity.yo) * 0.5;
        float target = wing != null && wing.flight != 0 ? 1.0f
                : (float) Mth.clamp(move / 0.2, 0.0, 1.0);
        // Previous values are saved before the update so that move(pt) and phase(pt) can
        // interpolate across the tick.
        mark.moveO = mark.move;
        mark.move += (target - mark.move) * 0.15f;
        mark.phaseO = mark.phase;
        // 按运动幅度在静止与移动速度之间插值累加相位
        mark.phase += Mth.lerp(mark.move, BOB_IDLE_SPEED, BOB_MOVE_SPEED);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel now = mc.level;
        // On a level change the maps are cleared and the tick ends without advancing, so nothing
        // from the old level is evaluated against the new one.
        if (now != world) { MARKS.clear(); EXTERNAL.clear(); HOLDS.clear(); world = now; return; }
        // Paused ticks freeze both the flash counters and the bob phase.
        if (now == null || mc.isPaused()) return;
        MARKS.entrySet().removeIf(e -> {
            Mark mark = e.getValue();
            Entity entity = now.getEntity(e.getKey());
            if (entity == null || entity.isRemoved()) return true;   // 卸载 / 死亡：移除
            // 闪白：tick 计满三段之和后结束
            if (mark.flashTicks >= 0 && ++mark.flashTicks > FLASH_RISE + FLASH_HOLD + FLASH_DECAY) mark.flashTicks = -1;
            advance(mark, entity);
            // A mark survives while it is in body form or flashing. A mark that has left body form
            // is kept only until its flash finishes.
            return !mark.body && mark.flashTicks < 0;
        });
        // 外部光环标记：实体消失时连同持有者一起移除
        EXTERNAL.entrySet().removeIf(e -> {
            Entity entity = now.getEntity(e.getKey());
            // HOLDS is cleared together with the mark, so later releases from its holders hit the
            // null check and do nothing.
            if (entity == null || entity.isRemoved()) { HOLDS.remove(e.getKey()); return true; }
            advance(e.getValue(), entity);
            return false;
        });
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing world too means the next tick that sees a level treats it as a change, clearing
        // again and skipping that tick.
        MARKS.clear(); EXTERNAL.clear(); HOLDS.clear(); world = null;
    }

    // —— 闪白期间返回把光照与 overlay 压白的包装采集器 ——
    public static SubmitNodeCollector whiten(int entityId, float partialTick, SubmitNodeCollector out) {
        // Only MARKS is consulted, so external halo marks never flash. The flash level moves light
        // toward full and also sets whiteU to round(level × 15). At level 0.5, whiteU is 8,
        // because 7.5 rounds up.
        Mark mark = MARKS.get(entityId);
        float level = mark == null ? 0f : mark.flash(partialTick);   // 不闪时原样返回
        if (level <= 0f) return out;
        return new WhitenCollector(out, Math.round(level * 15f), level);
    }

    // 按闪白程度把方块光与天空光插值到 15
    private static int packedLight(int light, float level) {
        // Block and sky light are unpacked, each moved toward the maximum of 15 by the flash
        // level, and packed again. For example, block light 4 at level 0.5 becomes round(9.5) =
        // 10, and at level 1 both parts become 15.
        return LightCoordsUtil.pack(Math.round(Mth.lerp(level, LightCoordsUtil.block(light), 15f)),
                Math.round(Mth.lerp(level, LightCoordsUtil.sky(light), 15f)));
    }
    // overlay 行 v < 8 保持原样，否则改用白色 u、行 10
    private static int packedOverlay(int uv1, int whiteU) {
        // The overlay coordinate holds u in the low 16 bits and v in the high 16. Rows below 8 are
        // packed again unchanged; any other row becomes whiteU on row 10. For example, u 0 v 10 at
        // whiteU 8 becomes u 8 v 10.
        int u = uv1 & 0xFFFF, v = uv1 >> 16 & 0xFFFF;
        return v < 8 ? OverlayTexture.pack(u, v) : OverlayTexture.pack(whiteU, 10);
    }

    /**
     * Outer wrapper returned by whiten. It keeps the unwrapped root because order() must be called
     * on the real collector with its result wrapped again; otherwise ordered submissions would
     * skip the whitening.
     */
    private static final class WhitenCollector extends WhitenOrdered implements SubmitNodeCollector {
        private final SubmitNodeCollector root;
        WhitenCollector(SubmitNodeCollector root, int whiteU, float level) {
            super(root, whiteU, level);
            this.root = root;
        }
        /** 分层提交同样包上 WhitenOrdered，使其内容也被压白 */
        @Override
        public OrderedSubmitNodeCollector order(int order) {
            return new WhitenOrdered(root.order(order), whiteU, level);
        }
    }

    /**
     * Forwards every submission to out. It rewrites light only for name tags and text, and both
     * light and overlay for models, block models and items. For custom geometry it rewrites the
     * vertex data. Shadows, flames, leashes, moving and breaking blocks, outlines, particles,
     * gizmos and special nodes pass through untouched.
     */
    private static class WhitenOrdered implements OrderedSubmitNodeCollector {
        private final OrderedSubmitNodeCollector out;
        final int whiteU;
        final float level;

        WhitenOrdered(OrderedSubmitNodeCollector out, int whiteU, float level) {
            this.out = out;
            this.whiteU = whiteU;
            this.level = level;
        }

        private int light(int light) { return packedLight(light, level); }
        private int overlay(int uv1) { return packedOverlay(uv1, whiteU); }

        @Override
        public void submitShadow(PoseStack pose, float radius, List<EntityRenderState.ShadowPiece> pieces) {
            out.submitShadow(pose, radius, pieces);
        }

        @Override
        public void submitNameTag(PoseStack pose, @Nullable Vec3 nameTagAttachment, int offset,
                                  Component name, boolean onlyDropShadow, int packedLight, CameraRenderState camera) {
            out.submitNameTag(pose, nameTagAttachment, offset, name, onlyDropShadow, light(packedLight), camera);
        }

        @Override
        public void submitText(PoseStack pose, float x, float y, FormattedCharSequence string, boolean dropShadow,
                               Font.DisplayMode bgMode, int lightCoords, int textColor, int bgColor, int outlineColor) {
            out.submitText(pose, x, y, string, dropShadow, bgMode, light(lightCoords), textColor, bgColor, outlineColor);
        }

        @Override
        public void submitFlame(PoseStack pose, EntityRenderState state, Quaternionf rotation) {
            out.submitFlame(pose, state, rotation);
        }

        @Override
        public void submitLeash(PoseStack pose, EntityRenderState.LeashState state) {
            out.submitLeash(pose, state);
        }

        @Override
        public <S> void submitModel(Model<? super S> model, S renderState, PoseStack pose, RenderType renderType,
                                    int lightCoords, int overlayCoords, int tintedColor, TextureAtlasSprite outlineSprite,
                                    int outlineColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
            out.submitModel(model, renderState, pose, renderType, light(lightCoords), overlay(overlayCoords),
                    tintedColor, outlineSprite, outlineColor, crumblingOverlay);
        }

        @Override
        public void submitMovingBlock(PoseStack pose, MovingBlockRenderState state, int outlineColor) {
            out.submitMovingBlock(pose, state, outlineColor);
        }

        @Override
        public void submitBlockModel(PoseStack pose, RenderType renderType, List<BlockStateModelPart> parts, int[] tintLayers,
                                     int lightCoords, int overlayCoords, int outlineColor) {
            out.submitBlockModel(pose, renderType, parts, tintLayers, light(lightCoords), overlay(overlayCoords), outlineColor);
        }

        @Override
        public void submitBreakingBlockModel(PoseStack pose, List<BlockStateModelPart> parts, int progress) {
            out.submitBreakingBlockModel(pose, parts, progress);
        }

        @Override
        public void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType renderType, int color,
                                       float lineWidth, boolean extendToDegenerateOffsets) {
            out.submitShapeOutline(pose, shape, renderType, color, lineWidth, extendToDegenerateOffsets);
        }

        @Override
        public void submitItem(PoseStack pose, ItemDisplayContext displayContext, int lightCoords, int overlayCoords,
                               int outlineColor, int[] tintLayers, List<BakedQuad> quads,
                               ItemStackRenderState.FoilType foilType) {
            out.submitItem(pose, displayContext, light(lightCoords), overlay(overlayCoords),
                    outlineColor, tintLayers, quads, foilType);
        }

        @Override
        public void submitCustomGeometry(PoseStack pose, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer) {
            // Fields are copied into locals for the deferred lambda. Each vertex consumer handed
            // to the renderer is wrapped in Whiten when the lambda runs.
            int u = whiteU; float l = level;
            out.submitCustomGeometry(pose, renderType, (p, consumer) -> renderer.render(p, new Whiten(consumer, u, l)));
        }

        @Override
        public void submitQuadParticleGroup(QuadParticleRenderState state) {
            out.submitQuadParticleGroup(state);   // 粒子段不染
        }

        @Override
        public void submitGizmoPrimitives(DrawableGizmoPrimitives.Group group, CameraRenderState camera, boolean triangleDiffuseLighting) {
            out.submitGizmoPrimitives(group, camera, triangleDiffuseLighting);
        }

        @Override
        public <T extends SubmitNode, S extends T> void submitSpecial(RenderPhaseKey<T> phaseKey, S customNode) {
            out.submitSpecial(phaseKey, customNode);
        }
    }

    /** 白化顶点消费者。 */
    private record Whiten(VertexConsumer out, int whiteU, float level) implements VertexConsumer {
        /**
         * Per-vertex light parts use the 0..240 scale of setUv2, not the 0..15 scale of packed
         * light, so each is moved toward 240. For example, 80 at level 0.5 becomes 160.
         */
        private int light(int light) { return Math.round(Mth.lerp(level, light, 240f)); }
        private int overlay(int u, int v) {
            return v < 8 ? OverlayTexture.pack(u, v) : OverlayTexture.pack(whiteU, 10);
        }

        /**
         * Position, colour, texture uv, normal and line width are forwarded unchanged. Each setter
         * returns this, so chained calls keep going through the wrapper.
         */
        @Override public VertexConsumer addVertex(float x, float y, float z) {
            out.addVertex(x, y, z); return this;
        }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) {
            out.setColor(r, g, b, a); return this;
        }
        @Override public VertexConsumer setColor(int argb) {
            out.setColor(argb); return this;
        }
        @Override public VertexConsumer setUv(float u, float v) {
            out.setUv(u, v); return this;
        }
        @Override public VertexConsumer setUv1(int u, int v) {
            // The overlay is rewritten with the same row rule as packedOverlay, then split back
            // into u (low 16 bits) and v (high 16 bits) for the downstream call.
            int o = overlay(u, v);
            out.setUv1(o & 0xFFFF, o >> 16 & 0xFFFF);
            return this;
        }
        @Override public VertexConsumer setUv2(int u, int v) {
            out.setUv2(light(u), light(v)); return this;
        }
        @Override public VertexConsumer setNormal(float x, float y, float z) {
            out.setNormal(x, y, z); return this;
        }
        @Override public VertexConsumer setLineWidth(float width) {
            out.setLineWidth(width); return this;
        }
        /**
         * This bulk form receives overlay and light already packed, so it reuses the packed
         * helpers rather than the per-part ones.
         */
        @Override public void addVertex(float x, float y, float z, int color, float u, float v,
                                        int overlay, int packedLight, float nx, float ny, float nz) {
            out.addVertex(x, y, z, color, u, v, ClientDarkBody.packedOverlay(overlay, whiteU),
                    ClientDarkBody.packedLight(packedLight, level), nx, ny, nz);
        }
    }
}
