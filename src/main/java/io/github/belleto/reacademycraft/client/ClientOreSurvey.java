/*
 * Runs a client-side ore scan when the server sends the grant. It tests every block in a sphere of
 * the granted radius around the player's block position. It keeps at most MAX_ORES of the hits,
 * nearest first, as slightly shrunken boxes. It stores them as the single survey entry in an EmFx
 * store, which draws them with a fade-out over the last FADE ticks.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.OreSurveyStart;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.phys.AABB;

/**
 * Mine Detection on the caster's client: on the server's grant it finds the ores within the granted
 * radius of the player and shows them through the terrain until the survey runs out. A detailed
 * survey colours them by kind.
 */
public final class ClientOreSurvey {
    /** Most ores one survey shows. */
    private static final int MAX_ORES = 4096;
    /**
     * Ticks over which the boxes fade out before the survey ends.
     */
    private static final int FADE = 20;
    private static final float[] PLAIN = {0.55F, 0.85F, 1F};
    /**
     * Colour by one underscore-separated word of a block's registry path, used only by detailed
     * surveys.
     */
    private static final Map<String, float[]> KINDS = Map.of("coal", new float[]{0.35F, 0.35F, 0.35F},
            "iron", new float[]{0.85F, 0.7F, 0.6F}, "copper", new float[]{0.9F, 0.5F, 0.3F},
            "gold", new float[]{1F, 0.85F, 0.2F}, "redstone", new float[]{1F, 0.15F, 0.15F},
            "lapis", new float[]{0.2F, 0.3F, 1F}, "diamond", new float[]{0.3F, 0.95F, 1F},
            "emerald", new float[]{0.2F, 1F, 0.4F}, "quartz", new float[]{1F, 1F, 1F},
            "debris", new float[]{0.6F, 0.35F, 0.25F});

    private record Ore(AABB box, float[] rgb) {
    }

    private static final class Survey extends EmFx.Entry {
        final List<Ore> ores;

        Survey(List<Ore> ores, int ticks) {
            super(ticks);
            this.ores = ores;
        }
    }

    /**
     * The draw callback takes each survey with EmFx's partial tick.
     */
    private static final EmFx.Store<Survey> SURVEYS = new EmFx.Store<>(ClientOreSurvey::draw, true);

    private ClientOreSurvey() {
    }

    public static void receive(OreSurveyStart packet) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level or player there is nothing to scan, and the grant is dropped.
        if (mc.level == null || mc.player == null) return;
        BlockPos centre = mc.player.blockPosition();
        int r = packet.radius();
        List<BlockPos> found = new ArrayList<>();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = centre.offset(dx, dy, dz);
                    // Scans a cube of (2r+1)^3 blocks but keeps only those inside the sphere: with
                    // r = 2, offset (1,1,1) gives 3 <= 4 and is kept, while (2,1,0) gives 5 and is
                    // skipped.
                    if (dx * dx + dy * dy + dz * dz <= r * r && ore(path(pos))) found.add(pos);
                }
            }
        }
        // Past MAX_ORES only the nearest are kept.
        found.sort(Comparator.comparingInt(pos -> dist(pos, centre)));
        List<Ore> ores = new ArrayList<>();
        // The cap applies only after sorting, so whatever is cut is the farthest.
        for (BlockPos pos : found.subList(0, Math.min(MAX_ORES, found.size()))) {
            // The box is shrunk by 0.05 on every side, so it sits just inside the block.
            ores.add(new Ore(new AABB(pos).deflate(0.05, 0.05, 0.05), colour(path(pos), packet.detailed())));
        }
        // A new survey replaces the running one.
        SURVEYS.entries.put(0, new Survey(ores, packet.ticks()));
    }

    private static String path(BlockPos pos) {
        // Only the path of the registry key is used, so the namespace does not affect matching.
        return BuiltInRegistries.BLOCK.getKey(Minecraft.getInstance().level.getBlockState(pos).getBlock()).getPath();
    }

    private static boolean ore(String path) {
        return path.endsWith("_ore") || path.equals("ancient_debris");
    }

    private static int dist(BlockPos a, BlockPos b) {
        int x = a.getX() - b.getX(), y = a.getY() - b.getY(), z = a.getZ() - b.getZ();
        return x * x + y * y + z * z;
    }

    private static float[] colour(String path, boolean detailed) {
        if (detailed) {
            // For example, "deepslate_diamond_ore" splits into deepslate, diamond and ore, and the
            // first word found in KINDS, diamond, picks the colour; a path with no known word
            // falls back to PLAIN.
            for (String word : path.split("_")) {
                if (KINDS.containsKey(word)) return KINDS.get(word);
            }
        }
        return PLAIN;
    }

    private static void draw(EmFx fx, Survey s) {
        // Alpha stays at 0.3 until FADE ticks remain, then falls in proportion: 10 ticks left
        // gives 0.3 * 10/20 = 0.15.
        float alpha = 0.3F * Math.min(1F, (s.life - s.age - fx.partial) / FADE);
        for (Ore ore : s.ores) fx.box(ore.box(), ore.rgb(), alpha);
    }
}
