// Stand-in for the game's CubeListBuilder (not the game): the boxes of one model part.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    final List<ModelPart.Cube> cubes = new ArrayList<>();

    public static CubeListBuilder create() { return new CubeListBuilder(); }

    /** Texture offsets only matter when drawing, which the stand-in does not do. */
    public CubeListBuilder texOffs(int u, int v) { return this; }

    /**
     * uScale and vScale are ignored here; the game scales texture UVs by them.
     */
    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation deformation,
            float uScale, float vScale) {
        float g = deformation.grow;
        cubes.add(new ModelPart.Cube(x - g, y - g, z - g, x + width + g, y + height + g, z + depth + g));
        return this;
    }
}
