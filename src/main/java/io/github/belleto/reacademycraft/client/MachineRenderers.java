/*
 * Registers one block entity renderer per machine type: a Machine that moves the pose to the
 * block's centre and hands drawing to a Body lambda. Each body picks among fixed model identifiers
 * from the block entity's state: the developer's type, the phase generator's tank fill, or whether
 * the wind generator's fan slot holds an item. Turning parts go through spun, which derives the
 * angle from level game time, so every instance of a machine turns in step. Every model is drawn
 * with the same cutout render type on the ObjModels atlas.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.client.render.LegacyBlockEntityRenderer;
import io.github.belleto.reacademycraft.client.render.ObjModels;
import io.github.belleto.reacademycraft.world.AcademyContent;
import io.github.belleto.reacademycraft.world.block.entity.NormalDeveloperBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.PhaseGeneratorBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.SolarGeneratorBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.WindBodyBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.WirelessMatrixBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** The machines drawn from their standalone models in {@link ObjModels}, centred on the block. */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class MachineRenderers {
    private static final Identifier SOLAR = model("block/solar_render");
    private static final Identifier DEV_NORMAL = model("block/developer_normal_render");
    private static final Identifier DEV_ADVANCED = model("block/developer_advanced_render");
    private static final Identifier MATRIX_BODY = model("block/matrix_body");
    private static final Identifier MATRIX_SHIELD = model("block/matrix_shield");
    private static final Identifier WIND_BASE = model("block/windgen_base_render");
    private static final Identifier WIND_BASE_DISABLED = model("block/windgen_base_disabled_render");
    private static final Identifier WIND_MAIN = model("block/windgen_main_render");
    private static final Identifier WIND_FAN = model("block/windgen_fan_render");
    /** ip_gen0 (empty tank) to ip_gen4 (full). */
    private static final Identifier[] PHASE_GEN = new Identifier[5];

    static {
        // Filled in order, so an array index equals the value stage() returns.
        for (int i = 0; i < PHASE_GEN.length; i++) PHASE_GEN[i] = model("block/ip_gen" + i);
    }

    private MachineRenderers() {}

    private static Identifier model(String path) {
        return Identifier.fromNamespaceAndPath("academy", path);
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // The solar generator draws one fixed model and reads no state.
        event.registerBlockEntityRenderer(AcademyContent.SOLAR_ENTITY.get(), c -> new Machine<SolarGeneratorBlockEntity>(
                (be, t, pose, out, light, overlay) -> draw(SOLAR, pose, out, light, overlay)));
        // One body serves both developer entity types and tells them apart by the block entity's
        // type. It is typed on NormalDeveloperBlockEntity, so the advanced entity type must
        // produce that class or a subclass for the registration below to compile.
        Body<NormalDeveloperBlockEntity> developer = (be, t, pose, out, light, overlay) -> draw(
                be.getType() == AcademyContent.DEV_ADVANCED_ENTITY.get() ? DEV_ADVANCED : DEV_NORMAL,
                pose, out, light, overlay);
        event.registerBlockEntityRenderer(AcademyContent.DEV_NORMAL_ENTITY.get(), c -> new Machine<>(developer));
        event.registerBlockEntityRenderer(AcademyContent.DEV_ADVANCED_ENTITY.get(), c -> new Machine<>(developer));
        // The model index comes from stage() of the fluid capability, fetched with a null side.
        event.registerBlockEntityRenderer(AcademyContent.PHASE_GEN_ENTITY.get(), c -> new Machine<PhaseGeneratorBlockEntity>(
                (be, t, pose, out, light, overlay) -> draw(PHASE_GEN[stage(be.fluidCapability(null))], pose, out, light, overlay)));
        // A fixed body plus a shield turning at 2 degrees per tick.
        event.registerBlockEntityRenderer(AcademyContent.MATRIX_ENTITY.get(), c -> new Machine<WirelessMatrixBlockEntity>(
                (be, t, pose, out, light, overlay) -> {
                    draw(MATRIX_BODY, pose, out, light, overlay);
                    spun(MATRIX_SHIELD, be, t, 2.0F, pose, out, light, overlay);
                }));
        event.registerBlockEntityRenderer(AcademyContent.WIND_BODY_ENTITY.get(), c -> new Machine<WindBodyBlockEntity>(
                (be, t, pose, out, light, overlay) -> {
                    // Without a fan in its slot the generator stands still and shows its idle base.
                    boolean fan = !be.itemCapability(null).getStackInSlot(0).isEmpty();
                    // The base model depends only on whether slot 0 is filled; the main model
                    // draws either way.
                    draw(fan ? WIND_BASE : WIND_BASE_DISABLED, pose, out, light, overlay);
                    draw(WIND_MAIN, pose, out, light, overlay);
                    // The fan turns at 6 degrees per tick, three times the matrix shield's rate,
                    // and only while slot 0 holds an item.
                    if (fan) spun(WIND_FAN, be, t, 6.0F, pose, out, light, overlay);
                }));
    }

    /** Tank fill in fifths, rounded: 0 for empty, 4 for full. */
    private static int stage(IFluidHandler tank) {
        // The multiply happens in float before the divide, so there is no integer truncation; e.g.
        // 3000 of 8000 gives round(1.5) = 2.
        return Math.round(4.0F * tank.getFluidInTank(0).getAmount() / tank.getTankCapacity(0));
    }

    private static void draw(Identifier model, PoseStack pose, SubmitNodeCollector out, int light, int overlay) {
        // Every model here is drawn with the entity cutout type bound to the ObjModels atlas
        // texture.
        ObjModels.draw(model, RenderTypes.entityCutout(ObjModels.atlas()), pose, out, light, overlay);
    }

    /** Draws the model turned about the vertical axis by {@code degreesPerTick} of level time. */
    private static void spun(Identifier model, BlockEntity be, float partialTick, float degreesPerTick,
            PoseStack pose, SubmitNodeCollector out, int light, int overlay) {
        // Push and pop keep the rotation from reaching later draws in the same body, such as the
        // wind generator's other models.
        pose.pushPose();
        // Game time is reduced mod 360 before the partial tick is added, which keeps the float
        // small. With whole degrees per tick each wrap is a multiple of 360 degrees, so there is
        // no jump. E.g. time 725, partial 0.5, 2 degrees per tick: (5 + 0.5) * 2 = 11 degrees.
        pose.mulPose(Axis.YP.rotationDegrees((be.getLevel().getGameTime() % 360L + partialTick) * degreesPerTick));
        draw(model, pose, out, light, overlay);
        pose.popPose();
    }

    @FunctionalInterface
    private interface Body<T> {
        /**
         * Called with the pose already moved to the block's centre by Machine.
         */
        void draw(T tile, float partialTick, PoseStack pose, SubmitNodeCollector out, int light, int overlay);
    }

    /** One machine's renderer: moves to the block's centre, then lets the body draw. */
    private static final class Machine<T extends BlockEntity> extends LegacyBlockEntityRenderer<T> {
        /**
         * Typed as ? super T so that one body written for a supertype, like the developer body,
         * can serve several entity types.
         */
        private final Body<? super T> body;

        Machine(Body<? super T> body) {
            this.body = body;
        }

        @Override
        protected void render(T tile, float partialTick, PoseStack pose, SubmitNodeCollector out, int light, int overlay) {
            pose.pushPose();
            // x and z move to the block's centre while y stays at its floor, so a model's origin
            // sits at the bottom centre of the block.
            pose.translate(0.5F, 0.0F, 0.5F);
            body.draw(tile, partialTick, pose, out, light, overlay);
            pose.popPose();
        }
    }
}
