package io.github.belleto.reacademycraft.client;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Reader for {@code academy:models/entity/dark_matter_beetle.facets}.
 *
 * <p>Each entry holds the {@link ModelPart} path from the root to the owning child and that part's
 * quad faces, so the renderer can replay the part chain before drawing them.
 */
final class DarkBeetleFacets {
    /** Floats per face: four corner positions (x,y,z), the normal (x,y,z) and the colour (r,g,b). */
    static final int STRIDE = 18;

    private static final String RESOURCE = "/assets/academy/models/entity/dark_matter_beetle.facets";
    private static List<Part> parts;

    record Part(String[] path, float[] faces) {}

    private DarkBeetleFacets() {}

    /** Loads the facet stream once and caches it. */
    static synchronized List<Part> parts() {
        // A failed load throws before the cache is set, so the next call tries again.
        if (parts != null) {
            return parts;
        }
        var loaded = new ArrayList<Part>();
        try (var raw = DarkBeetleFacets.class.getResourceAsStream(RESOURCE)) {
            if (raw == null) {
                throw new IllegalStateException("Missing " + RESOURCE);
            }
            var in = new DataInputStream(new BufferedInputStream(raw));
            // Big-endian layout: part count, then per part a UTF path and a face count followed by
            // that many STRIDE-float faces.
            int parts = in.readInt();
            for (int i = 0; i < parts; i++) {
                String[] path = in.readUTF().split("/");
                // Face count times STRIDE, e.g. 12 faces read 216 floats.
                float[] faces = new float[in.readInt() * STRIDE];
                for (int f = 0; f < faces.length; f++) {
                    faces[f] = in.readFloat();
                }
                loaded.add(new Part(path, faces));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + RESOURCE, e);
        }
        parts = List.copyOf(loaded);
        return parts;
    }

    /** Resolves the parts along {@code path}, starting at {@code root}. */
    static ModelPart[] chain(ModelPart root, String[] path) {
        var out = new ModelPart[path.length];
        // The first path element stands for root and is never looked up by name; the path must not
        // be empty.
        out[0] = root;
        for (int i = 1; i < path.length; i++) {
            out[i] = out[i - 1].getChild(path[i]);
        }
        return out;
    }
}
