package io.github.belleto.reacademycraft.client.render;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Function;

import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.FeatureRenderer;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterFeatureRenderersEvent;

import org.joml.Matrix4fc;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/** Feature-renderer dispatch for draws with custom blaze3d pipelines (plasma body etc.).
 *  Each group is prepared (resolving the uniform buffer from the current model-view matrix)
 *  and later executed; prepared groups are kept per frame and cleared in
 *  {@link #finishExecute}. */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class AcademyFeatureRenderer implements FeatureRenderer<AcademyFeatureRenderer.Submit> {
    /**
     * Every Submit reports this type, which routes it to the single renderer instance registered
     * below.
     */
    public static final FeatureRendererType<Submit> TYPE = FeatureRendererType.create("Academy");

    /** A deferred draw. {@code blockName}/{@code uniforms} supply the shader's own uniform
     *  buffer (null when the draw uses only the default uniforms). */
    public record Submit(PoseStack.Pose pose,
                         RenderType renderType,
                         SubmitNodeCollector.CustomGeometryRenderer geometry,
                         @Nullable String blockName,
                         @Nullable Function<Matrix4fc, @Nullable GpuBufferSlice> uniforms)
            implements SubmitNode {
        @Override
        public FeatureRendererType<Submit> featureType() {
            return TYPE;
        }
    }

    /** One prepared batch: a pipeline + vertex slice, shared across consecutive submissions
     *  under the same {@code RenderType} without their own uniforms. */
    private record Draw(PreparedRenderType prepared, StagedVertexBuffer.Draw vertices,
                        @Nullable String blockName, @Nullable GpuBufferSlice block) {}

    /**
     * Entry n holds the draws from the n-th prepareGroup call of the frame. executeGroup reads
     * them back by group index, so prepares must arrive in group order and the list must be
     * emptied each frame.
     */
    private final List<List<Draw>> groups = new ArrayList<>();

    @SubscribeEvent
    public static void register(RegisterFeatureRenderersEvent event) {
        event.register(TYPE, new AcademyFeatureRenderer());
    }

    @Override
    public void prepareGroup(FeatureFrameContext context, List<Submit> submits, boolean strictlyOrdered) {
        var staged = context.stagedVertexBuffer();
        var prepared = new ArrayList<Draw>();
        RenderType previous = null;

        for (var submit : submits) {
            var type = submit.renderType();
            boolean own = submit.uniforms() != null;
            // An own-uniform draw always starts its own batch (its state can't be shared).
            if (own || previous != type) {
                var pre = type.prepare();
                // Resolve the uniform buffer against the current model-view matrix.
                var block = own ? submit.uniforms().apply(RenderSystem.getModelViewMatrixCopy()) : null;
                prepared.add(new Draw(pre, staged.appendDraw(type.format(), type.primitiveTopology(), null),
                        submit.blockName(), block));
            }
            // Resetting previous after an own-uniform draw forces the next submit into a new draw
            // even when its type matches, so nothing is appended to a uniform-bound batch.
            previous = own ? null : type;
            // The first submit always opens a draw because previous starts null, so getLast has an
            // element here.
            submit.geometry().render(submit.pose(), staged.getVertexBuilder(prepared.getLast().vertices()));
        }

        // Added even for an empty submit list, which keeps list positions aligned with group
        // indices.
        groups.add(prepared);
    }

    @Override
    public void executeGroup(FeatureFrameContext context, int groupIndex, List<Submit> submits, boolean strictlyOrdered) {
        for (var draw : groups.get(groupIndex)) {
            var execute = context.stagedVertexBuffer().getExecuteInfo(draw.vertices());
            // A draw with no execute info is skipped without issuing anything.
            if (execute == null) {
                continue;
            } else if (draw.block() == null) {
                draw.prepared().drawFromBuffer(execute);
            } else {
                drawWithBlock(draw, execute);
            }
        }
    }

    /** The shader-uniform variant of {@code PreparedRenderType.drawFromBuffer}: issues the
     *  render pass by hand so the draw's own uniform buffer can be bound. */
    private static void drawWithBlock(Draw draw, StagedVertexBuffer.ExecuteInfo execute) {
        var prepared = draw.prepared();
        var outputId = prepared.outputTarget();
        var renderTarget = outputId.getRenderTarget();
        GpuTextureView colorTextureView;
        GpuTextureView depthTextureView;

        // Each call clears the plasma target before drawing, so the target holds only this draw's
        // output.
        if (ShaderPackDraw.isPlasmaTarget(renderTarget)) {
            // Plasma target: clear to transparent and draw without depth.
            RenderSystem.getDevice().createCommandEncoder().clearColorTexture(
                    renderTarget.getColorTexture(), new Vector4f(0.0F, 0.0F, 0.0F, 0.0F));
            colorTextureView = renderTarget.getColorTextureView();
            depthTextureView = null;
        } else {
            // Other targets honour the RenderSystem output overrides. Depth is bound only when the
            // target uses depth.
            colorTextureView = RenderSystem.outputColorTextureOverride != null
                    ? RenderSystem.outputColorTextureOverride : renderTarget.getColorTextureView();
            depthTextureView = renderTarget.useDepth ? (RenderSystem.outputDepthTextureOverride != null
                    ? RenderSystem.outputDepthTextureOverride : renderTarget.getDepthTextureView()) : null;
        }

        try (var pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "Academy draw with " + prepared.pipeline(),
                colorTextureView, Optional.empty(), depthTextureView, OptionalDouble.empty())) {
            pass.setPipeline(prepared.pipeline());
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", prepared.dynamicTransforms());
            // The buffer is bound under the name carried by the submit, which has to match a
            // uniform the pipeline declares, such as PLASMA_BLOCK for the plasma body.
            pass.setUniform(draw.blockName(), draw.block());
            pass.setVertexBuffer(0, execute.vertexBuffer().slice());
            for (var texture : prepared.textures()) {
                pass.bindTexture(texture.name(), texture.textureView(), texture.sampler());
            }
            pass.setIndexBuffer(execute.indexBuffer(), execute.indexType());
            // Draws one instance, starting at the staged draw's first index and base vertex.
            pass.drawIndexed(execute.indexCount(), 1, execute.firstIndex(), execute.baseVertex(), 0);
        }
    }

    @Override
    public void finishExecute(FeatureFrameContext context) {
        // Emptied here so the next frame's prepares start again at group index 0.
        groups.clear();
        // Per-frame uniform upkeep (see PlasmaUniforms).
        PlasmaUniforms.endFrame();
    }

    @Override
    public void close() {
        PlasmaUniforms.close();
    }
}
