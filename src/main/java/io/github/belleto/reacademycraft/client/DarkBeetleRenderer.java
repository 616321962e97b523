/*
 * Draws the Dark Matter Beetle from baked facet quads instead of the model's own cubes. Each
 * frame, extractRenderState copies the beetle's flags into a State, setupAnim poses the model
 * parts from that State, and then the two layers call Model.faces, which replays each facet part's
 * chain of poses and writes its quads into a fresh CapturedBuffers that is then handed to the
 * collector. The facet list and the part chains are loaded and resolved once, when a Model is
 * constructed, and they share index order.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.belleto.reacademycraft.client.model.DarkBeetleMesh;
import io.github.belleto.reacademycraft.client.render.AcademyPipelines;
import io.github.belleto.reacademycraft.client.render.CapturedBuffers;
import io.github.belleto.reacademycraft.world.AcademyContent;
import io.github.belleto.reacademycraft.world.entity.DarkMatterBeetle;

import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.jspecify.annotations.Nullable;

/**
 * Renderer for the Dark Matter Beetle. The body is drawn from the facet data by two layers: a cutout
 * pass and an additive glow pass.
 */
public final class DarkBeetleRenderer
        extends MobRenderer<DarkMatterBeetle, DarkBeetleRenderer.State, DarkBeetleRenderer.Model> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("academy", "textures/entity/dark_matter_beetle.png");
    /**
     * Base shadow radius passed to the super constructor; getShadowRadius scales it per frame.
     */
    private static final float SHADOW = 1.3F;
    /**
     * Static, so one count covers every renderer instance; only the cutout layer increments it.
     */
    private static long drawn;

    /** The base model pass draws nothing; the layers draw the body. */
    @Override
    protected @Nullable RenderType getRenderType(
            State state, boolean isBodyVisible, boolean forceTransparent, boolean appearGlowing) {
        return null;
    }

    /** Render state extracted from the beetle each frame. */
    public static final class State extends LivingEntityRenderState {
        boolean flying;
        byte attackKind;
        boolean emerging;
        /**
         * Defaults to 1 so that scale() leaves the pose alone until a value has been extracted.
         */
        float renderScale = 1.0F;
    }

    public DarkBeetleRenderer(EntityRendererProvider.Context context) {
        // Constructing the Model calls DarkBeetleFacets.parts(), so the first renderer built loads
        // the facet resource and fails with IllegalStateException if it is missing or unreadable.
        super(context, new Model(DarkBeetleMesh.create().bakeRoot()), SHADOW);
        addLayer(new RenderLayer<>(this) {
            @Override
            public void submit(PoseStack pose, SubmitNodeCollector bufferSource, int packedLight,
                               State state, float yRot, float xRot) {
                // Emerging beetles get no body at all; getShadowRadius also drops their shadow.
                if (state.isInvisible || state.emerging) {
                    return;
                }
                var buf = new CapturedBuffers();
                // A white tint of 1,1,1,1 passes each face's stored colour through unchanged.
                getParentModel().faces(pose,
                        buf.getBuffer(RenderTypes.entityCutout(TEXTURE)),
                        packedLight, LivingEntityRenderer.getOverlayCoords(state, 0), 1, 1, 1, 1);
                buf.submit(bufferSource);
                drawn++;
            }
        });
        // Glow pass: the same faces drawn additively at full brightness.
        addLayer(new RenderLayer<>(this) {
            @Override
            public void submit(PoseStack pose, SubmitNodeCollector bufferSource, int packedLight,
                               State state, float yRot, float xRot) {
                if (state.isInvisible || state.emerging) {
                    return;
                }
                var buf = new CapturedBuffers();
                // The 0.3 tint darkens each face colour before it is added, e.g. a stored red of
                // 0.8 becomes 0.24; alpha stays 1.
                getParentModel().faces(pose,
                        buf.getBuffer(AcademyPipelines.eyesAdditive(TEXTURE)),
                        15728880, OverlayTexture.NO_OVERLAY, 0.3F, 0.3F, 0.3F, 1.0F);
                buf.submit(bufferSource);
            }
        });
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(DarkMatterBeetle beetle, State state, float partialTicks) {
        super.extractRenderState(beetle, state, partialTicks);
        state.flying = beetle.flying();
        state.attackKind = beetle.attackKind();
        state.emerging = beetle.emerging();
        state.renderScale = beetle.renderScale(partialTicks);
    }

    /** No shadow while emerging; otherwise the shadow follows the render scale. */
    @Override
    protected float getShadowRadius(State state) {
        // A render scale of 0.5 halves whatever radius the super method returns.
        return state.emerging ? 0.0F : super.getShadowRadius(state) * state.renderScale;
    }

    /** Applies the beetle's render scale. */
    @Override
    protected void scale(State state, PoseStack pose) {
        float scale = state.renderScale;
        // Exactly 1 skips the extra matrix multiply.
        if (scale != 1.0F) {
            pose.scale(scale, scale, scale);
        }
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }

    /**
     * Beetle model: the body, two elytra, two flight wings, the head and six jointed legs. Each facet
     * part's chain from the root is resolved once in the constructor.
     */
    public static final class Model extends EntityModel<State> {
        private final ModelPart beetleRoot;
        private final ModelPart head;
        private final ModelPart bodyPart;
        private final ModelPart shellLeft;
        private final ModelPart shellRight;
        private final ModelPart wingLeft;
        private final ModelPart wingRight;
        /**
         * Both leg arrays follow the legNames order: indexes 0 to 2 form one tripod and 3 to 5 the
         * other.
         */
        private final ModelPart[] coxa = new ModelPart[6];
        private final ModelPart[] tibia = new ModelPart[6];
        private final List<DarkBeetleFacets.Part> facets;
        /**
         * chains[i] belongs to facets.get(i), and both lists are in file order.
         */
        private final ModelPart[][] chains;

        Model(ModelPart baked) {
            super(baked);
            this.beetleRoot = baked.getChild("root");
            this.facets = DarkBeetleFacets.parts();
            // chain() puts beetleRoot first and looks up only the later path segments, so
            // "root/body/head" resolves to beetleRoot, body, head; a bad child name fails here
            // rather than during drawing.
            this.chains = facets.stream()
                    .map(part -> DarkBeetleFacets.chain(beetleRoot, part.path()))
                    .toArray(ModelPart[][]::new);
            var body = beetleRoot.getChild("body");
            this.head = body.getChild("head");
            this.bodyPart = body;
            this.shellLeft = body.getChild("elytron_left");
            this.shellRight = body.getChild("elytron_right");
            this.wingLeft = body.getChild("flight_wing_left");
            this.wingRight = body.getChild("flight_wing_right");
            String[] legNames = {"front_left", "middle_right", "rear_left",
                    "front_right", "middle_left", "rear_right"};
            for (int i = 0; i < 6; i++) {
                this.coxa[i] = body.getChild("leg_" + legNames[i]);
                // The tibia slot holds each leg's "_femur" child, whose zRot the walk and flight
                // code bend.
                this.tibia[i] = coxa[i].getChild("leg_" + legNames[i] + "_femur");
            }
        }

        /**
         * Draws the faces of every visible part into {@code buffer} under that part's current pose,
         * with each face colour multiplied by the given tint.
         */
        void faces(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                   float r, float g, float b, float a) {
            for (int i = 0; i < chains.length; i++) {
                var chain = chains[i];
                // A facet part is skipped if any part on its chain is hidden, so hiding the flight
                // wings also hides their facets.
                boolean visible = true;
                for (var part : chain) {
                    visible &= part.visible;
                }
                if (!visible) {
                    continue;
                }
                // Push and pop keep one chain's transforms from leaking into the next chain.
                pose.pushPose();
                // Applied from root to leaf, this repeats the hierarchy exactly as setupAnim posed
                // it.
                for (var part : chain) {
                    part.translateAndRotate(pose);
                }
                var matrix = pose.last().pose();
                var normal = pose.last();
                float[] data = facets.get(i).faces();
                // Each face takes 18 floats: offsets 0 to 11 are the four corners, 12 to 14 the
                // normal, and 15 to 17 the colour.
                for (int f = 0; f < data.length; f += DarkBeetleFacets.STRIDE) {
                    // Per-face colour, multiplied by the tint.
                    float cr = r * data[f + 15];
                    float cg = g * data[f + 16];
                    float cb = b * data[f + 17];
                    for (int v = 0; v < 4; v++) {
                        // Positions are stored in model pixels, and dividing by 16 gives block
                        // units, so 8 becomes 0.5. Each vertex samples the same texture point at
                        // 0.5, 0.5.
                        buffer.addVertex(matrix, data[f + v * 3] / 16F, data[f + v * 3 + 1] / 16F,
                                        data[f + v * 3 + 2] / 16F)
                                .setColor(cr, cg, cb, a)
                                .setUv(0.5F, 0.5F)
                                .setOverlay(overlay)
                                .setLight(light)
                                .setNormal(normal, data[f + 12], data[f + 13], data[f + 14]);
                    }
                }
                pose.popPose();
            }
        }

        @Override
        public void setupAnim(State state) {
            // The super call resets every part to its rest pose, so the += and *= below start from
            // rest each frame instead of piling up.
            super.setupAnim(state);
            float headYaw = state.yRot;
            float headPitch = state.xRot;
            float age = state.ageInTicks;
            float limbSwing = state.walkAnimationPos;
            float limbAmount = state.walkAnimationSpeed;
            // Head follows the look direction.
            head.yRot = headYaw * Mth.DEG_TO_RAD * 0.35F;
            head.xRot = headPitch * Mth.DEG_TO_RAD * 0.3F;
            // Flight: wings shown and flapping, elytra spread, body tilted, legs tucked.
            boolean flying = state.flying;
            // Outside flight the wings stay hidden, and faces() skips their chains.
            wingRight.visible = flying;
            wingLeft.visible = flying;
            if (flying) {
                shellLeft.zRot = -0.9F;
                shellRight.zRot = 0.9F;
                shellLeft.yRot = -0.2F;
                shellRight.yRot = 0.2F;
                // beat swings between -0.55 and 0.55, and the two wings use opposite signs so they
                // mirror each other.
                float beat = Mth.sin(age * 2.4F) * 0.55F;
                wingLeft.zRot = beat - 0.15F;
                wingRight.zRot = -beat + 0.15F;
                bodyPart.xRot = -0.18F;
                for (var leg : tibia) {
                    // This shrinks each femur's rest zRot to 35%, which pulls the legs in toward
                    // the body.
                    leg.zRot *= 0.35F;
                }
            }
            // Attack-specific head and body offsets.
            switch (state.attackKind) {
                case 1 -> {
                    head.xRot += -0.35F + Mth.sin(age * 1.1F) * 0.25F;
                }
                case 2 -> {
                    head.xRot += 0.3F;
                    bodyPart.xRot += 0.12F;
                }
                case 3 -> {
                    head.xRot += -0.12F;
                }
                default -> {}
            }
            // Walk cycle: alternating tripods, the first three legs in opposite phase to the rest.
            float stride = limbSwing * 0.9F;
            // While flying, the amount is 0, so the loop below changes nothing. On the ground, a
            // limbAmount of 0.5 gives 0.8, and anything from 0.625 up is capped at 1.
            float amount = flying ? 0.0F : Math.min(1.0F, limbAmount * 1.6F);
            for (int i = 0; i < 6; i++) {
                float phase = i < 3 ? 0.0F : (float) Math.PI;
                // At stride 0, legs 0 to 2 swing +0.42 × amount and legs 3 to 5 swing -0.42 ×
                // amount.
                coxa[i].yRot += Mth.cos(stride + phase) * 0.42F * amount;
                // Clamping sin at zero lifts each leg during only half of its cycle. The sign is
                // negative for the left legs (indexes 0, 2 and 4) and positive for the right ones.
                tibia[i].zRot += Math.max(0.0F, Mth.sin(stride + phase))
                        * (i == 0 || i == 2 || i == 4 ? -0.3F : 0.3F) * amount;
            }
        }
    }

    @EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            // Registers the constructor as the provider, so the game builds one renderer per
            // reload with its own Model.
            event.registerEntityRenderer(AcademyContent.DARK_MATTER_BEETLE.get(), DarkBeetleRenderer::new);
        }
    }

    /** Number of times the body layer has been drawn. */
    public static long drawn() {
        return drawn;
    }
}
