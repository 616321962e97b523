/*
 * Submits the silbarn's model as one mesh with the entity cutout type on the ObjModels atlas; the
 * display context is not read, so every context draws the same mesh in the pose it is given.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.client.render.ObjModels;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;

/** The silbarn held in hand. Placement per display context comes from the item model's transforms. */
public final class SilbarnRenderer {
    private static final Identifier MODEL = Identifier.fromNamespaceAndPath("academy", "entity/silbarn");

    private SilbarnRenderer() {}

    public static void submitHeld(
            ItemDisplayContext context, PoseStack pose, SubmitNodeCollector collector, int light, int overlay) {
        ObjModels.draw(MODEL, RenderTypes.entityCutout(ObjModels.atlas()), pose, collector, light, overlay);
    }
}
