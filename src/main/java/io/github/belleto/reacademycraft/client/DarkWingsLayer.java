/*
 * Draws a player's dark wings as a render layer: three tiers of left and right wings, each made of
 * a root, mid and tip segment that carry feathers, re-posed every draw from the client-side wing
 * state. The constructor bakes the mesh once and records each wing and feather, giving every
 * feather a fixed seat and orientation on a sphere. Each draw resets and poses the model, may
 * record wing-tip positions for beam effects, bends one wing toward a target for a stab, and flies
 * feathers onto a sphere for the guard. Results such as glow, bend and stab scalars live in
 * instance fields, so prepareGlow, pose, aimStab and the drawing steps must run in the order draw
 * uses. A static first-person path reuses a registered instance and draws only while a stab or
 * guard is active.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import io.github.belleto.reacademycraft.client.model.DarkWingsMesh;
import io.github.belleto.reacademycraft.client.render.AcademyPipelines;
import io.github.belleto.reacademycraft.client.render.CapturedBuffers;
import io.github.belleto.reacademycraft.client.render.WorldFrame;
import io.github.belleto.reacademycraft.client.render.WorldSubmits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

// 黑翼 layer:三层左右各一片翼(root→mid→tip),外加刺击变形和护罩球。
public final class DarkWingsLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("academy", "textures/entity/dark_matter_wings.png");
    /**
     * The index into this array is the tier number used in slots (tier * 2 + side) and in
     * TIER_SCALE.
     */
    private static final String[] TIERS = { "upper", "middle", "lower" };
    /**
     * Strength of the additive glow pass; draw multiplies it by alpha and glowLevel.
     */
    private static final float GLOW = 0.16F;

    /**
     * Rendering this root draws every visible wing, and it is the first link of every feather
     * chain.
     */
    private final ModelPart wings;
    private final ModelPart mountLeft;
    private final ModelPart mountRight;

    /**
     * name is the tip-feather prefix, so appending an index fetches the tip feathers reused as
     * extension rows in stabLayer.
     */
    private record Wing(ModelPart root, ModelPart mid, ModelPart tip, int tier, boolean right,
                        String name) {}

    private final List<Wing> parts = new ArrayList<>();

    // 每侧羽毛按固定步长在球面上排座位,用于护罩球。
    private static final int SEAT_STRIDE = 37;
    /**
     * With a stride of 37 over 69 seats, which share no factor, the first 69 feathers of a side
     * land on 69 different seats; a 70th would repeat seat 0.
     */
    private static final int SIDE_FEATHERS = 69;
    /**
     * Per-side counters advanced by collect, running across all tiers and segments of that side.
     */
    private int seatLeft;
    private int seatRight;

    /**
     * seg is 0, 1 or 2 for root, mid or tip; chain lists ancestor parts from the mesh root down to
     * the segment; len and wid come from the feather's cube; seat and fold give its place and
     * orientation on the guard sphere.
     */
    private record Feather(ModelPart feather, float phase, float tuck, boolean right, int tier, int seg,
                           ModelPart[] chain, float len, float wid, Vector3f seat, Quaternionf fold) {}
    private final List<Feather> feathers = new ArrayList<>();
    /**
     * Shared by every instance; counts draws that got past the opening check.
     */
    private static long drawn;

    /**
     * Looks up mount, root, mid and tip by fixed names, tier by tier and left before right, then
     * hands each segment to collect in root, mid, tip order, which sets the seat order. Each chain
     * starts with the mesh root and the mount, so chain[2] is always the wing's root and later
     * identifies which wing a feather belongs to. tuck grows from 0.55 to 1.20 toward the tip.
     */
    DarkWingsLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
        wings = DarkWingsMesh.create().bakeRoot().getChild("wings");
        mountLeft = wings.getChild("mount_left");
        mountRight = wings.getChild("mount_right");
        for (int tier = 0; tier < TIERS.length; tier++) {
            for (boolean right : new boolean[] { false, true }) {
                String side = right ? "right" : "left";
                ModelPart root = wings.getChild("mount_" + side).getChild(side + "_" + TIERS[tier]);
                ModelPart mid = root.getChild(side + "_" + TIERS[tier] + "_mid");
                ModelPart tip = mid.getChild(side + "_" + TIERS[tier] + "_tip");
                parts.add(new Wing(root, mid, tip, tier, right, side + "_" + TIERS[tier] + "_tip_f"));
                String prefix = side + "_" + TIERS[tier];
                ModelPart mount = wings.getChild("mount_" + side);
                collect(root, prefix + "_root_f", 0.55F, tier, right, 0,
                        new ModelPart[] { wings, mount, root });
                collect(mid, prefix + "_mid_f", 0.85F, tier, right, 1,
                        new ModelPart[] { wings, mount, root, mid });
                collect(tip, prefix + "_tip_f", 1.20F, tier, right, 2,
                        new ModelPart[] { wings, mount, root, mid, tip });
            }
        }
    }

    /**
     * Counts children named prefix0, prefix1, and so on until the first missing index, so a gap in
     * the numbering drops every feather after it.
     */
    private void collect(ModelPart segment, String prefix, float tuck, int tier, boolean right, int seg,
                         ModelPart[] chain) {
        int count = 0;
        while (segment.hasChild(prefix + count)) {
            count++;
        }
        for (int i = 0; i < count; i++) {
            ModelPart feather = segment.getChild(prefix + i);
            ModelPart.Cube cube = feather.getRandomCube(RandomSource.create(0L));
            // Example: the second left feather (counter 1) gets seat 37.
            int seat = (right ? seatRight++ : seatLeft++) * SEAT_STRIDE % SIDE_FEATHERS;
            // Maps the seat into (0, 1) on the left and (-1, 0) on the right, so the sides fill
            // opposite halves along X; seat 37 gives 37.5 / 69 ≈ 0.543.
            float single = (seat + 0.5F) / SIDE_FEATHERS * (right ? -1 : 1);
            float yaw = seat * 2.39996F;
            float cos = Mth.sqrt(1.0F - single * single);
            Vector3f normal = new Vector3f(single, cos * Mth.cos(yaw), cos * Mth.sin(yaw));
            // Removes from (0, 0, -1) its component along normal, leaving a tangent to the sphere
            // at the seat.
            Vector3f increase = new Vector3f(0.0F, 0.0F, -1.0F).sub(new Vector3f(normal).mul(-normal.z));
            // When normal is almost parallel to Z the tangent nearly vanishes, so +X replaces it
            // before normalizing.
            if (increase.lengthSquared() < 0.001F) {
                increase.set(1.0F, 0.0F, 0.0F);
            }
            // Twists the tangent about normal by (seat mod 7 − 3) × 5 degrees, from −15 to +15;
            // seat 37 gives 2 − 3, so −5 degrees.
            increase.normalize().rotateAxis((seat % 7 - 3) * 5 * ((float) Math.PI / 180.0F), normal.x,
                    normal.y, normal.z);
            Vector3f along = new Vector3f(normal).cross(increase);
            // JOML fills this constructor column by column, so the rotation sends local X (feather
            // length) to the tangent, Y to along and Z to the outward normal.
            Quaternionf fold = new Matrix3f(increase.x, increase.y, increase.z, along.x, along.y, along.z,
                    normal.x, normal.y, normal.z).getNormalizedRotation(new Quaternionf());
            // Phase mixes index, tier and side so feathers flutter out of step; index 1 on the
            // left middle tier gives 1.73 + 2.1 = 3.83.
            feathers.add(new Feather(feather, i * 1.73F + tier * 2.1F + (right ? 3.3F : 0.0F), tuck,
                    right, tier, seg, chain, cube.maxX - cube.minX, cube.maxY - cube.minY, normal, fold));
        }
    }

    /**
     * Set by prepareGlow before each draw and read by faceLight and the render-type choices; it
     * must be refreshed for every player drawn.
     */
    private float glowLevel = 1.0F;
    private int worldLight = 15728880;

    /**
     * Reads the setting as a percentage, so 100 gives 1.0 and the unblended full-light path.
     */
    private void prepareGlow(int packedLight) {
        glowLevel = ClientSettings.drawnWingGlow() / 100.0F;
        worldLight = packedLight;
    }

    // 插值分别走 block/sky 两个光照分量,不在打包后的整数上插值。
    private int faceLight() {
        if (glowLevel >= 1.0F) {
            return 15728880;
        }
        // Each light component moves toward 15 by glowLevel: block 4, sky 10 at glowLevel 0.5
        // become round(9.5) = 10 and round(12.5) = 13.
        int block = Math.round(Mth.lerp(glowLevel, LightCoordsUtil.block(worldLight), 15.0F));
        int sky = Math.round(Mth.lerp(glowLevel, LightCoordsUtil.sky(worldLight), 15.0F));
        return LightCoordsUtil.pack(block, sky);
    }

    /**
     * Emissive is chosen only at full glow, the same point where faceLight stops blending.
     */
    private static RenderType faceType(float glowLevel) {
        return glowLevel >= 1.0F ? RenderTypes.entityTranslucentEmissive(TEXTURE)
                                 : RenderTypes.entityTranslucent(TEXTURE);
    }

    /**
     * Looks up the drawn state by entity id, moves into the body part's space so the wings follow
     * the body, draws into a fresh capture buffer, then hands the captured geometry to the queue.
     */
    @Override
    public void submit(PoseStack pose, SubmitNodeCollector queue, int packedLight, AvatarRenderState render,
                       float headYaw, float headPitch) {
        ClientDarkWings.State state = ClientDarkWings.drawnState(render.id);
        if (state == null || render.isInvisible) {
            return;
        }
        prepareGlow(packedLight);
        pose.pushPose();
        getParentModel().body.translateAndRotate(pose);
        // recordBeamRoots files its results under drawingId; resetting it to -1 afterwards means
        // the first-person path, which never sets it, records no roots.
        drawingId = render.id;
        CapturedBuffers buffers = new CapturedBuffers();
        ClientLevel level = Minecraft.getInstance().level;
        // The entity is only needed to aim a stab from its eyes; without a level or a living
        // entity, aiming uses the head angles.
        LivingEntity target = level != null && level.getEntity(render.id) instanceof LivingEntity living
                ? living : null;
        draw(state, target, pose, buffers, render.partialTick, render.ageInTicks, headYaw, headPitch, false);
        buffers.submit(queue);
        drawingId = -1;
        pose.popPose();
    }

    /**
     * Order matters: pose resets and places every part before beam roots are read, aimStab adds to
     * the posed root and may hide it, and the visibility changes made along the way are undone at
     * the end.
     */
    private void draw(ClientDarkWings.State state, @Nullable LivingEntity entity, PoseStack pose,
                      CapturedBuffers buffers, float partialTick, float ageInTicks, float headYaw, float headPitch,
                      boolean firstPerson) {
        float open = state.open(partialTick);
        if (open <= 0.001F) {
            return;
        }
        firstPersonNow = firstPerson;
        pose(state, open, partialTick, ageInTicks);
        // Tip positions are recorded only in third person for a known entity, and only while a ray
        // or gust is active.
        if (!firstPerson && drawingId >= 0 && (state.rayOn() || ClientDarkEffects.gusting(drawingId))) {
            recordBeamRoots(pose);
        }
        float stabReach = state.stabReach();
        Vec3 stabTarget = state.stabTarget();
        if (stabTarget != null && entity != null) {
            // 有锁定目标时,改用朝目标的方向代替头部朝向
            Vec3 d = stabTarget.subtract(entity.getEyePosition(partialTick));
            double dist = d.length();
            // A target at the eye position has no direction, so the head angles and the state's
            // reach stay as given.
            if (dist > 1.0E-4) {
                float yBody = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
                // Converts the direction into a head yaw relative to the interpolated body yaw,
                // wrapped to ±180; a target straight along +Z gives atan2(0, 1) = 0, so headYaw
                // becomes −yBody.
                headYaw = Mth.wrapDegrees((float) Math.toDegrees(Math.atan2(-d.x, d.z)) - yBody);
                // A target straight above gives −90 degrees; the clamp keeps rounding from pushing
                // the ratio past ±1.
                headPitch = (float) -Math.toDegrees(Math.asin(Mth.clamp(d.y / dist, -1.0, 1.0)));
                stabReach = (float) dist;
            }
        }
        Wing stabbing = aimStab(state, partialTick, headYaw, headPitch, stabReach);
        // In first person every root is hidden, so the main pass draws no wing segments and only
        // the stab and guard feathers appear.
        if (firstPerson) {
            for (Wing wing : parts) {
                wing.root.visible = false;
            }
        }
        // Open 0.5 gives alpha 0.7; alpha reaches 1 at open ≈ 0.714.
        float alpha = Math.min(1.0F, open * 1.4F);
        float pulse = GLOW * alpha * glowLevel;
        wings.render(pose, buffers.getBuffer(faceType(glowLevel)), faceLight(),
                OverlayTexture.NO_OVERLAY, ARGB.colorFromFloat(alpha, 1.0F, 1.0F, 1.0F));
        if (pulse > 0.0F) {
            wings.render(pose, buffers.getBuffer(AcademyPipelines.eyesAdditive(TEXTURE)), 15728880,
                    OverlayTexture.NO_OVERLAY, ARGB.colorFromFloat(1.0F, pulse, pulse, pulse));
        }
        if (stabbing != null) {
            drawStab(stabbing, pose, buffers, alpha, pulse);
        }
        ball(state, pose, buffers, partialTick, ageInTicks, firstPerson);
        // Restores what aimStab and the first-person branch hid, so the next draw, possibly of
        // another player, starts with a whole model.
        for (Wing wing : parts) {
            wing.root.visible = true;
            wing.mid.visible = true;
        }
        drawn++;
    }

    private int drawingId = -1;
    /**
     * Stored per entity with the frame they were recorded in, so beamRoots can refuse positions
     * left from an earlier frame.
     */
    private static final Map<Integer, Vector3f[]> BEAM_ROOTS = new HashMap<>();
    private static final Map<Integer, Long> BEAM_ROOT_FRAME = new HashMap<>();

    /**
     * Chains the mesh root, the side's mount and all three segments onto the current pose, then
     * stores the tip segment's pivot in pose-space coordinates; the array is reused and
     * overwritten in place.
     */
    private void recordBeamRoots(PoseStack pose) {
        Vector3f[] known = BEAM_ROOTS.computeIfAbsent(drawingId, ignored -> new Vector3f[6]);
        // 下标为 tier * 2 + (右侧 ? 1 : 0)
        for (Wing wing : parts) {
            pose.pushPose();
            wings.translateAndRotate(pose);
            (wing.right ? mountRight : mountLeft).translateAndRotate(pose);
            wing.root.translateAndRotate(pose);
            wing.mid.translateAndRotate(pose);
            wing.tip.translateAndRotate(pose);
            Vector3f root = pose.last().pose().transformPosition(new Vector3f());
            known[wing.tier * 2 + (wing.right ? 1 : 0)] = root;
            pose.popPose();
        }
        BEAM_ROOT_FRAME.put(drawingId, ClientDarkEffects.frame());
    }

    /** 本帧记录下的翼尖位置;本帧没有记录时为 null。 */
    @Nullable
    static Vector3f[] beamRoots(int ownerId) {
        // Returns the stored array itself, and only when its frame stamp matches the current
        // frame.
        Long at = BEAM_ROOT_FRAME.get(ownerId);
        return at != null && at == ClientDarkEffects.frame() ? BEAM_ROOTS.get(ownerId) : null;
    }

    private static final float FIRST_PERSON_SIDE = 9.0F;
    private static final float FIRST_PERSON_DOWN = 8.0F;
    private static final float FIRST_PERSON_BALL_ALPHA = 0.3F;
    /**
     * True while draw runs for the first-person path; selects the separate bend history, the side
     * and down offsets and the narrower stab width.
     */
    private boolean firstPersonNow;
    /**
     * Last instance made at registration; the static first-person path borrows its model and
     * per-draw state.
     */
    private static DarkWingsLayer anyLayer;

    // 第一人称下只在刺击或护罩时把翼画进世界。
    static void renderFirstPerson(WorldFrame event) {
        if (anyLayer == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Only for the local player seen from its own eyes in first person, and not while
        // invisible.
        if (player == null || mc.getCameraEntity() != player || !mc.options.getCameraType().isFirstPerson()
                || player.isInvisible()) {
            return;
        }
        ClientDarkWings.State state = ClientDarkWings.drawnState(player.getId());
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        if (state == null || (state.stab(partialTick) <= 0.0F && state.guard(partialTick) <= 0.0F)) {
            return;
        }
        float bodyY = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
        // The stack here is camera-relative, so the interpolated position minus the camera
        // position places the model.
        Vec3 pos = player.getPosition(partialTick).subtract(event.getCamera().position());
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(pos.x, pos.y, pos.z);
        // Turns to body yaw, mirrors X and Y, scales by 0.9375 and shifts 1.501 along the model
        // axis, giving a player-sized model space at the player's position without the body-part
        // transform submit adds.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - bodyY));
        pose.scale(-1.0F, -1.0F, 1.0F);
        pose.scale(0.9375F, 0.9375F, 0.9375F);
        pose.translate(0.0F, -1.501F, 0.0F);
        CapturedBuffers buffers = new CapturedBuffers();
        anyLayer.prepareGlow(mc.getEntityRenderDispatcher().getPackedLightCoords(player, partialTick));
        // Head yaw goes in relative to the body, wrapped to ±180; age is tick count plus partial
        // tick.
        anyLayer.draw(state, player, pose, buffers, partialTick, player.tickCount + partialTick,
                Mth.wrapDegrees(Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot) - bodyY),
                player.getViewXRot(partialTick), true);
        buffers.submit(WorldSubmits.current());
        pose.popPose();
    }

    /**
     * Scales TIP_LENGTH per tier, giving each wing's natural reach past where its tip segment
     * starts.
     */
    private static final float[] TIER_SCALE = { 0.90F, 1.0F, 0.76F };
    private static final float TIP_LENGTH = 42.0F;
    private static final float MAX_STRETCH = 1.2F;
    private static final float EXTEND_STEP = 16.0F;
    private static final float STAB_WIDTH = 1.6F;
    private static final float FIRST_PERSON_STAB_WIDTH = 1.3F;
    private static final float ROOT_WIDTH = 1.0F;
    private static final int[] EXTEND_FEATHERS = { 0, 1, 2, 3, 4 };
    private static final int PROBE_MID = 3;
    /**
     * Degrees per second the bend's side vector and theta may change between draws.
     */
    private static final float SIDE_TURN_RATE = 900.0F;
    private static final float THETA_RATE = 900.0F;

    /**
     * Last accepted bend for a state: side vector, theta, stabbing slot and time in milliseconds.
     */
    private record Previous(Vector3f side, float theta, int slot, long at) {}
    /**
     * Weak keys drop entries once a state object is unreferenced; first person keeps its own map
     * so the two paths do not rate-limit against each other's shapes.
     */
    private static final Map<ClientDarkWings.State, Previous> PREVIOUS = new WeakHashMap<>();
    private static final Map<ClientDarkWings.State, Previous> PREVIOUS_FIRST_PERSON = new WeakHashMap<>();
    /**
     * aimStab sets this bend and stabFeather reads feather positions from it in the same draw.
     */
    private final WingBend bend = new WingBend();
    private final Map<Wing, List<WingBend.Probe>> probes = new IdentityHashMap<>();
    /**
     * Written by aimStab and read by drawStab, stabLayer and stabFeather during the same draw.
     */
    private float stabShown;
    private float stabStretch;
    private float stabWidth;
    private float stabTurn;
    private float stabTipStart;
    private float stabNatural;
    private final Vector3f stabBack = new Vector3f();

    /**
     * Guard sphere sizes in model units, for the outer feathers and the inner shells.
     */
    private static final float BALL_RADIUS = 22.0F;
    private static final float BALL_Y = 8.0F;
    private static final float BALL_FEATHER_LENGTH = 11.0F;
    private static final float BALL_FEATHER_WIDTH = 9.0F;
    private static final float BALL_INNER_LENGTH = 14.0F;
    private static final float BALL_INNER_WIDTH = 12.0F;

    // 选出刺击的那片翼并算出弯曲形状;没有刺击或无解时返回 null。
    @Nullable
    private Wing aimStab(ClientDarkWings.State state, float partialTick, float headYaw, float headPitch,
                         float stabReach) {
        // Only an ended stab drops the history; other early returns leave it unchanged.
        Map<ClientDarkWings.State, Previous> previous = firstPersonNow ? PREVIOUS_FIRST_PERSON : PREVIOUS;
        float extend = state.stab(partialTick);
        if (extend <= 0.0F) {
            previous.remove(state);
            return null;
        }
        // A slot matching no wing, such as 6 or −1, yields no stab.
        int slot = state.stabWing();
        Wing wing = null;
        for (Wing candidate : parts) {
            if (candidate.tier * 2 + (candidate.right ? 1 : 0) == slot) {
                wing = candidate;
            }
        }
        if (wing == null) {
            return null;
        }
        float yaw = headYaw * Mth.DEG_TO_RAD;
        float pitch = headPitch * Mth.DEG_TO_RAD;
        // 16 model units per block, so a 2-block reach is 32.
        float reach = stabReach * 16.0F;
        // These add to values pose set this draw; since pose resets every part first, they do not
        // pile up.
        if (firstPersonNow) {
            wing.root.x += FIRST_PERSON_SIDE;
            wing.root.y += FIRST_PERSON_DOWN;
        }
        float cp = Mth.cos(pitch);
        // Example: yaw 0, pitch 0, reach 2 blocks gives (0, −4, −32), which becomes (−1.5, −7,
        // −35) for a left wing and (−1.5, −7, 35) for a right one.
        Vector3f target = toMount(wing,
                new Vector3f(-cp * Mth.sin(yaw) * reach, -4.0F + Mth.sin(pitch) * reach, -cp * Mth.cos(yaw) * reach));
        Vector3f root = new Vector3f(wing.root.x, wing.root.y, wing.root.z);
        stabBack.set(0.0F, 0.0F, wing.right ? -1.0F : 1.0F);
        stabTipStart = wing.mid.x + wing.tip.x;
        // A middle-tier wing gets stabTipStart + 42 × 1.0.
        stabNatural = stabTipStart + TIP_LENGTH * TIER_SCALE[wing.tier];
        stabWidth = firstPersonNow ? FIRST_PERSON_STAB_WIDTH : STAB_WIDTH;
        Previous last = previous.get(state);
        // History is reused only if the same wing stabbed last time.
        Previous before = last != null && last.slot == slot ? last : null;
        WingBend.Shape choice = new WingBend.Shape();
        // If no shape fits, null is returned and the root stays visible, so outside first person
        // the wing draws in its normal pose.
        if (!WingBend.design(root, target, wing.right, probes.computeIfAbsent(wing, this::probesOf), stabNatural,
                MAX_STRETCH, stabWidth, ROOT_WIDTH, choice)) {
            return null;
        }
        Vector3f u = new Vector3f(target).sub(root);
        float distance = u.length();
        u.div(distance);
        long now = Util.getMillis();
        Vector3f side = new Vector3f(choice.side);
        float theta = choice.theta;
        if (before != null) {
            // 限制每秒转动角度,避免目标跳变时翼面翻转
            float seconds = Mth.clamp((now - before.at) / 1000.0F, 0.005F, 0.2F);
            // Projects the old side onto the plane perpendicular to the new direction so both can
            // be compared as turns about u.
            Vector3f from = new Vector3f(u).mul(-before.side.dot(u)).add(before.side);
            if (from.lengthSquared() > 1.0E-6F) {
                from.normalize();
                // The limit is in degrees: at 0.05 s it is 900 × 0.05 = 45.
                float limit = SIDE_TURN_RATE * seconds;
                float between = WingBend.angle(from, side);
                if (between > limit) {
                    // The sign of (from × side) · u picks the turning direction; the side then
                    // lands exactly limit degrees past the old one.
                    float sign = new Vector3f(from).cross(side).dot(u) < 0.0F ? -1.0F : 1.0F;
                    side.set(from).rotateAxis(sign * limit * Mth.DEG_TO_RAD, u.x, u.y, u.z);
                }
            }
            theta = before.theta + Mth.clamp(theta - before.theta, -THETA_RATE * seconds, THETA_RATE * seconds);
        }
        // If the rate-limited shape cannot be built, the unlimited design is tried; if that fails
        // too, no stab is drawn and the history stays as it was.
        if (!bend.set(root, u, side, theta, distance, choice.radius, choice.curl)) {
            side.set(choice.side);
            theta = choice.theta;
            if (!bend.set(root, u, side, theta, distance, choice.radius, choice.curl)) {
                return null;
            }
        }
        previous.put(state, new Previous(side, theta, slot, now));
        // The blend from rest pose to bent shape completes at extend 0.4.
        stabTurn = Math.min(1.0F, extend * 2.5F);
        // Length 60 at extend 0.5 shows 30; with a natural length of 50 the ratio 0.6 clamps to
        // stretch 1.0.
        stabShown = bend.length * extend;
        stabStretch = Mth.clamp(stabShown / stabNatural, 1.0F, MAX_STRETCH);
        // Hiding the root removes the whole stabbing wing from the main pass; drawStab renders it
        // feather by feather.
        wing.root.visible = false;
        return wing;
    }

    // root 段全部羽毛加上 mid 段前几根,作为弯曲设计的探针。
    private List<WingBend.Probe> probesOf(Wing wing) {
        List<WingBend.Probe> list = new ArrayList<>();
        int mid = 0;
        for (Feather feather : feathers) {
            // Short-circuiting means the counter advances only on mid feathers, so root feathers
            // plus the first three mid feathers are kept.
            if (feather.chain[2] == wing.root && feather.seg <= 1 && (feather.seg != 1 || mid++ < PROBE_MID)) {
                PartPose rest = feather.feather.getInitialPose();
                // Probe positions run along the root from the rest pose; mid feathers add the mid
                // segment's rest offset.
                float base = (feather.seg == 1 ? wing.mid.getInitialPose().x() : 0.0F) + rest.x();
                Matrix3f turn = new Matrix3f().rotationZYX(rest.zRot(), rest.yRot(), rest.xRot());
                list.add(new WingBend.Probe(base, turn, feather.len, feather.wid, feather.seg == 0));
            }
        }
        return list;
    }

    // 身体坐标转到翼座坐标;右侧翼座是镜像的。
    private static Vector3f toMount(Wing wing, Vector3f v) {
        // Subtracts a fixed (1.5, 3, 3); on the right X and Z are also negated.
        return wing.right ? v.set(-1.5F - v.x, v.y - 3.0F, 3.0F - v.z) : v.set(v.x - 1.5F, v.y - 3.0F, v.z - 3.0F);
    }

    /**
     * Skipped when the guard has hidden this side's mount; otherwise draws the normal pass and, if
     * glowing, the additive one.
     */
    private void drawStab(Wing wing, PoseStack pose, CapturedBuffers buffers, float alpha, float pulse) {
        ModelPart mount = wing.right ? mountRight : mountLeft;
        if (!mount.visible) {
            return;
        }
        pose.pushPose();
        wings.translateAndRotate(pose);
        mount.translateAndRotate(pose);
        // Each matrix builds on the previous one, so segments[2] includes root and mid; these are
        // the posed transforms feathers blend away from while stabTurn < 1.
        Matrix4f[] segments = new Matrix4f[3];
        segments[0] = new Matrix4f().translation(wing.root.x, wing.root.y, wing.root.z)
                .rotateZYX(wing.root.zRot, wing.root.yRot, wing.root.xRot);
        segments[1] = new Matrix4f(segments[0]).translate(wing.mid.x, wing.mid.y, wing.mid.z)
                .rotateZYX(wing.mid.zRot, wing.mid.yRot, wing.mid.xRot);
        segments[2] = new Matrix4f(segments[1]).translate(wing.tip.x, wing.tip.y, wing.tip.z)
                .rotateZYX(wing.tip.zRot, wing.tip.yRot, wing.tip.xRot);
        stabLayer(wing, segments, pose, buffers.getBuffer(faceType(glowLevel)), 1.0F, alpha, faceLight());
        if (pulse > 0.0F) {
            stabLayer(wing, segments, pose, buffers.getBuffer(AcademyPipelines.eyesAdditive(TEXTURE)), pulse, 1.0F,
                    15728880);
        }
        pose.popPose();
    }

    private void stabLayer(Wing wing, Matrix4f[] segments, PoseStack pose, VertexConsumer buffer, float shade,
                           float alpha, int light) {
        for (Feather feather : feathers) {
            if (feather.chain[2] != wing.root) {
                continue;
            }
            // Root feathers count from 0, mid from the mid offset, tip from stabTipStart, each
            // plus the feather's own X.
            float base = (feather.seg == 0 ? 0.0F : feather.seg == 1 ? wing.mid.x : stabTipStart)
                    + feather.feather.x;
            stabFeather(feather.feather, base, feather.len, feather.seg == 0, segments[feather.seg], pose,
                    buffer, shade, alpha, light);
        }
        // 超出自然长度的部分用额外几排翼尖羽毛补上
        float beyond = stabShown / stabStretch - stabNatural;
        // Example: shown 72 at stretch 1.2 is 60 unstretched; minus a natural 50 leaves 10.
        if (beyond <= 0.0F) {
            return;
        }
        // Rows at most EXTEND_STEP apart: 10 units gives one row at step 10; 40 gives three rows
        // about 13.3 apart.
        int count = Mth.ceil(beyond / EXTEND_STEP);
        float step = beyond / count;
        for (int i = 1; i <= count; i++) {
            for (int n : EXTEND_FEATHERS) {
                ModelPart part = wing.tip.getChild(wing.name + n);
                ModelPart.Cube cube = part.getRandomCube(RandomSource.create(0L));
                stabFeather(part, stabTipStart + i * step + part.x, cube.maxX - cube.minX, false, null, pose, buffer,
                        shade, alpha, light);
            }
        }
    }

    /**
     * Places one feather on the bend at its scaled base, stretched along X and, except for root
     * feathers, widened on Y.
     */
    private void stabFeather(ModelPart part, float base, float length, boolean root, @Nullable Matrix4f segment,
                             PoseStack pose, VertexConsumer buffer, float shade, float alpha, int light) {
        Vector3f at = new Vector3f();
        Quaternionf turn = bend.feather(base * stabStretch, length * stabStretch, stabBack, at, new Matrix3f())
                .getNormalizedRotation(new Quaternionf());
        float sx = stabStretch;
        float sy = root ? 1.0F : stabWidth;
        if (segment != null && stabTurn < 1.0F) {
            // 刺出过程中从原姿势过渡到弯曲形状
            Vector3f restAt = segment.transformPosition(part.x, 0.0F, 0.0F, new Vector3f());
            Quaternionf restTurn = segment.getUnnormalizedRotation(new Quaternionf()).normalize();
            // At stabTurn 0.5 position, rotation and scales all sit halfway between rest and bent.
            at.set(restAt.lerp(at, stabTurn));
            turn = restTurn.slerp(turn, stabTurn);
            sx = Mth.lerp(stabTurn, 1.0F, sx);
            sy = Mth.lerp(stabTurn, 1.0F, sy);
        }
        pose.pushPose();
        // at is in model units and the stack in blocks, hence the division by 16.
        pose.translate(at.x / 16.0F, at.y / 16.0F, at.z / 16.0F);
        pose.mulPose(turn);
        pose.scale(sx, sy, 1.0F);
        // The part's own X is already in base, so it is zeroed for this render and then restored
        // for later passes.
        float x = part.x;
        part.x = 0.0F;
        part.render(pose, buffer, light, OverlayTexture.NO_OVERLAY, ARGB.colorFromFloat(alpha, shade, shade, shade));
        part.x = x;
        pose.popPose();
    }

    // 内层球每层的 {绕 X 旋转角度, 半径内缩量}
    private static final float[][] BALL_LAYERS = { { 61.0F, 0.8F }, { 127.0F, 1.6F }, { 193.0F, 2.4F } };

    // 护罩:羽毛从翼上飞到球面座位上;dir 0 为两侧,1 为右侧,2 为左侧,3 不成球。
    private void ball(ClientDarkWings.State state, PoseStack pose, CapturedBuffers buffers, float partialTick,
                      float ageInTicks, boolean firstPerson) {
        float guard = state.guard(partialTick);
        int dir = state.guardDir();
        // Direction 3 bends wings in actions instead of forming a sphere.
        if (guard <= 0.0F || dir == 3) {
            return;
        }
        VertexConsumer buffer = buffers.getBuffer(glowLevel >= 1.0F ? RenderTypes.beaconBeam(TEXTURE, true)
                : RenderTypes.entityTranslucent(TEXTURE));
        int face = faceLight();
        Vector3f rest = new Vector3f();
        Quaternionf from = new Quaternionf();
        // Inner shells fade in between guard 0.48 and 0.88 (guard 0.6 gives 0.3) and are skipped
        // in first person, where outer feathers use a fixed alpha of 0.3.
        float inner = firstPerson ? 0.0F : Mth.clamp(guard * 2.5F - 1.2F, 0.0F, 1.0F);
        float own = firstPerson ? FIRST_PERSON_BALL_ALPHA : 1.0F;
        if (inner > 0.0F) {
            for (float[] layer : BALL_LAYERS) {
                // Each shell is the whole seat pattern turned about X by its angle at a slightly
                // smaller radius.
                Quaternionf spin = new Quaternionf().rotationX(layer[0] * Mth.DEG_TO_RAD);
                Vector3f at = new Vector3f();
                float radius = seatRadius(BALL_RADIUS - layer[1], BALL_INNER_LENGTH) / 16.0F;
                for (Feather feather : feathers) {
                    // Direction 0 keeps every feather, 1 only right ones, 2 only left ones.
                    if (dir != 0 && (dir == 1) != feather.right) {
                        continue;
                    }
                    spin.transform(feather.seat, at);
                    pose.pushPose();
                    pose.translate(at.x * radius, BALL_Y / 16.0F + at.y * radius, at.z * radius);
                    pose.mulPose(new Quaternionf(spin).mul(feather.fold));
                    // Scales the cube to the inner size, then shifts back half its length so its
                    // middle sits on the seat.
                    pose.scale(BALL_INNER_LENGTH / feather.len, BALL_INNER_WIDTH / feather.wid, 1.0F);
                    pose.translate(-feather.len / 2.0F / 16.0F, 0.0F, 0.0F);
                    bare(feather, pose, buffer, inner, face);
                    pose.popPose();
                }
            }
        }
        Vector3f center = new Vector3f(0.0F, BALL_Y / 16.0F, 0.0F);
        Vector3f at = new Vector3f();
        Quaternionf turn = new Quaternionf();
        for (Feather feather : feathers) {
            if (dir != 0 && (dir == 1) != feather.right) {
                continue;
            }
            // Rebuilds the feather's rest transform from its chain alone, in blocks relative to
            // the mesh root, without the draw pose.
            PoseStack local = new PoseStack();
            for (ModelPart part : feather.chain) {
                part.translateAndRotate(local);
            }
            feather.feather.translateAndRotate(local);
            Matrix4f matrix = local.last().pose();
            matrix.getTranslation(rest);
            matrix.getUnnormalizedRotation(from).normalize();
            // Outer segments lag: at guard 0.5, root feathers are at 0.85, mid at 0.65 and tip at
            // 0.45.
            float raw = Mth.clamp(guard * 1.7F - feather.seg * 0.2F, 0.0F, 1.0F);
            float k = smooth(raw);
            // Orientation and size finish early, once raw reaches about 0.56.
            float shape = smooth(Mth.clamp(raw * 1.8F, 0.0F, 1.0F));
            float radius = seatRadius(BALL_RADIUS + Mth.sin(ageInTicks * 0.23F + feather.phase) * 0.25F,
                    BALL_FEATHER_LENGTH) / 16.0F;
            turn.set(feather.fold);
            Vector3f outward = new Vector3f(rest).sub(center);
            float distance = outward.length();
            if (distance > 0.001F) {
                outward.div(distance);
                // A slerp from no rotation toward the rotation onto the seat swings the direction
                // along the arc by k; the frame for that partial direction follows.
                new Quaternionf().slerp(new Quaternionf().rotationTo(outward, feather.seat), k)
                        .transform(outward, at);
                new Quaternionf().rotationTo(feather.seat, at).mul(feather.fold, turn);
                // Distance blends from the rest distance to the radius on its own, faster curve.
                at.mul(Mth.lerp(smooth(Mth.clamp(raw * 1.5F, 0.0F, 1.0F)), distance, radius)).add(center);
            } else {
                at.set(feather.seat).mul(Mth.lerp(k, 0.0F, radius)).add(center);
            }
            pose.pushPose();
            pose.translate(at.x, at.y, at.z);
            // Rotation, scale and centring all blend by shape, so at shape 0 the feather keeps its
            // rest look.
            pose.mulPose(from.slerp(turn, shape, new Quaternionf()));
            pose.scale(Mth.lerp(shape, 1.0F, BALL_FEATHER_LENGTH / feather.len),
                    Mth.lerp(shape, 1.0F, BALL_FEATHER_WIDTH / feather.wid), 1.0F);
            pose.translate(-feather.len / 2.0F * shape / 16.0F, 0.0F, 0.0F);
            bare(feather, pose, buffer, own, face);
            pose.popPose();
        }
    }

    /**
     * Smoothstep, flat at 0 and 1: 0.25 gives 0.15625 and 0.5 stays 0.5.
     */
    private static float smooth(float k) {
        return k * k * (3.0F - 2.0F * k);
    }

    // 长度为 length 的羽毛中点贴在半径 radius 的球面上时,中心到羽毛的距离。
    private static float seatRadius(float radius, float length) {
        // Half-chord Pythagoras: radius 22 and length 11 give sqrt(484 − 30.25) ≈ 21.3; the floor
        // of 1 keeps the result at least 1 when a feather is longer than the diameter.
        float half = length / 2.0F;
        return Mth.sqrt(Math.max(radius * radius - half * half, 1.0F));
    }

    // 去掉羽毛自身位移和旋转后渲染,再恢复。
    private static void bare(Feather feather, PoseStack pose, VertexConsumer buffer, float alpha, int light) {
        // Callers already placed the feather, so its own offset and rotation are cleared for
        // render and restored for later passes.
        ModelPart part = feather.feather;
        float px = part.x;
        float py = part.y;
        float pz = part.z;
        float rx = part.xRot;
        float ry = part.yRot;
        float rz = part.zRot;
        part.setPos(0.0F, 0.0F, 0.0F);
        part.setRotation(0.0F, 0.0F, 0.0F);
        part.render(pose, buffer, light, OverlayTexture.NO_OVERLAY, ARGB.colorFromFloat(alpha, 1.0F, 1.0F, 1.0F));
        part.setPos(px, py, pz);
        part.setRotation(rx, ry, rz);
    }

    private void pose(ClientDarkWings.State state, float open, float partialTick, float ageInTicks) {
        // Every adjustment below adds onto current values, so without this reset they would
        // accumulate draw after draw.
        wings.getAllParts().forEach(ModelPart::resetPose);
        float folded = 1.0F - open;
        float lagMid = state.lagMid(partialTick) * Mth.DEG_TO_RAD;
        float lagTip = state.lagTip(partialTick) * Mth.DEG_TO_RAD;
        float lift = state.lift(partialTick) * Mth.DEG_TO_RAD;
        for (Wing wing : parts) {
            float breathe = Mth.sin(ageInTicks * 0.07F + wing.tier * 1.1F) * (2.2F + wing.tier * 0.5F)
                    * Mth.DEG_TO_RAD;
            // Fully folded, roots swing back 72 degrees mirrored per side and roll 58, 36 or 14
            // degrees by tier, while mid and tip each fold another 24.
            float back = (wing.right ? 1 : -1) * 72 * Mth.DEG_TO_RAD * folded;
            wing.root.yRot += back;
            wing.root.zRot += folded * (58 - wing.tier * 22) * Mth.DEG_TO_RAD + breathe * 0.5F + lift * 0.5F;
            wing.mid.zRot += folded * 24.0F * Mth.DEG_TO_RAD + breathe + lift;
            wing.tip.zRot += folded * 24.0F * Mth.DEG_TO_RAD + breathe * 1.3F + lift * 1.2F;
            wing.mid.yRot -= lagMid * 0.55F;
            // The tip bends back by most of its extra lag over the mid plus a quarter of the mid's
            // lag.
            wing.tip.yRot -= (lagTip - lagMid) * 0.9F + lagMid * 0.25F;
            actions(state, wing, partialTick);
        }
        // 横扫时羽毛抖得更快、幅度更小
        float rush = state.sweep(partialTick) / 42.0F;
        // At a sweep of 42, flutter runs 1.8 times as fast at 0.65 of the angle.
        float rate = 1.0F + rush * 0.8F;
        float size = (1.0F - rush * 0.35F) * Mth.DEG_TO_RAD;
        for (Feather feather : feathers) {
            float slow = Mth.sin(ageInTicks * 0.23F * rate + feather.phase);
            float quick = Mth.sin(ageInTicks * 0.61F * rate + feather.phase * 2.4F);
            feather.feather.zRot += (slow * 1.7F + quick * 0.75F) * feather.tuck * size;
            feather.feather.xRot += (quick * 2.6F - slow * 1.1F) * feather.tuck * size;
        }
        float guard = state.guard(partialTick);
        int guardDir = state.guardDir();
        // Left hides for directions 0 and 2, right for 0 and 1, matching the sides ball fills.
        mountLeft.visible = !(guard > 0.0F) || guardDir != 0 && guardDir != 2;
        mountRight.visible = !(guard > 0.0F) || guardDir != 0 && guardDir != 1;
    }

    private static void actions(ClientDarkWings.State state, Wing wing, float partialTick) {
        // One degree in radians, positive on the right; each action below scales it.
        float back = (wing.right ? 1 : -1) * Mth.DEG_TO_RAD;
        // Lower tiers turn less: tier 2 gets 76% of the sweep.
        wing.root.yRot += back * state.sweep(partialTick) * (1.0F - wing.tier * 0.12F);
        float stab = state.stab(partialTick);
        // 刺击时同侧其余翼让开
        if (stab > 0.0F && wing.right == (state.stabWing() % 2 == 1)
                && wing.tier * 2 + (wing.right ? 1 : 0) != state.stabWing()) {
            // The stab slot's parity gives its side; the other wings there swing 15 degrees away,
            // scaled by stab.
            wing.root.yRot -= back * 15.0F * stab;
        }
        if (state.rayOn()) {
            wing.root.yRot -= back * 26.0F;
        }
        // A full windup adds 42 degrees and a full swing removes 75; both stack with the offsets
        // above.
        wing.root.yRot += back * 42.0F * state.windup(partialTick);
        wing.root.yRot -= back * 75.0F * state.swing(partialTick);
        float guard = state.guard(partialTick);
        if (guard > 0.0F) {
            int dir = state.guardDir();
            boolean mine = dir == 0 || dir == 3 || (dir == 1) == wing.right;
            // Raises the roll by 46, 28 or 10 degrees by tier, scaled by guard.
            if (mine && dir == 3) {
                wing.root.zRot += (46 - wing.tier * 18) * Mth.DEG_TO_RAD * guard;
            }
        }
    }

    public static long drawn() {
        return drawn;
    }

    @EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void addLayers(EntityRenderersEvent.AddLayers event) {
            // slim/steve 两个玩家 model 都加。
            for (PlayerModelType model : event.getSkins()) {
                // Every skin type gets its own wing layer and halo layer; a missing renderer is
                // skipped.
                AvatarRenderer<AbstractClientPlayer> renderer = event.getPlayerRenderer(model);
                if (renderer != null) {
                    // anyLayer keeps the instance made for the last skin in the loop, which first
                    // person then uses.
                    anyLayer = new DarkWingsLayer(renderer);
                    renderer.addLayer(anyLayer);
                    renderer.addLayer(new DarkHaloLayer(renderer));
                }
            }
        }
    }

    @EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
    public static final class FirstPerson {
        private FirstPerson() {}

        @SubscribeEvent
        public static void render(ExtractLevelRenderStateEvent event) {
            // Hands renderFirstPerson to WorldSubmits for the stage before translucent terrain
            // each time the level render state is extracted.
            WorldSubmits.on(event, WorldSubmits.Stage.BEFORE_TRANSLUCENT_TERRAIN,
                    DarkWingsLayer::renderFirstPerson);
        }
    }
}
