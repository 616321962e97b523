/*
 * Builds the baked-model layer for a pair of feathered wings. create() makes an empty wings pivot,
 * hangs a left and a right mount under it, and returns the mesh with a 256 by 128 texture size.
 * Each mount method grows three wings as chains of empty pivot parts. Each new joint sits where
 * the previous group's last feather is pinned, and the flat feather planes hang as siblings under
 * each pivot, so rotating a pivot swings its own feathers and everything further out. The right
 * method copies the left's sizes, spacings, feather poses and texture offsets, changing only the
 * mount pose and the sign of each root yaw, so edits must be made in both. Nothing is stored
 * between calls; each call builds a new mesh.
 */
package io.github.belleto.reacademycraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Layer definition for the dark wings.
 *
 * Each mount holds an upper, middle and lower wing, each split into root, mid and tip
 * segments made of flat feather planes (zero depth).
 * The right mount is the left mount turned by PI around Y.
 */
public final class DarkWingsMesh {
    private static final float DEG = 0.017453292f;

    /**
     * Holds only static builder methods, so the private constructor keeps it from being
     * instantiated.
     */
    private DarkWingsMesh() {}

    /**
     * Builds the whole part tree from scratch on each call. The mount helpers only add children
     * under the wings node, so they must run after that node exists and before the mesh is wrapped
     * into a layer.
     */
    public static LayerDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The wings node has no boxes of its own. It is the one pivot both mounts hang from,
        // offset 3 on Y and 3 on Z from the model root, so a pose applied to it at render time
        // carries every wing along.
        PartDefinition wings = root.addOrReplaceChild("wings",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0f, 3.0f, 3.0f, 0.0f, 0.0f, 0.0f));

        // The two calls add children with distinct names under the same parent, so their order
        // does not change the result. Reusing a name inside either method would make
        // addOrReplaceChild replace the earlier part with that name.
        addLeftMount(wings);
        addRightMount(wings);

        // 256 by 128 is the sheet the texture offsets below are laid out against. No row runs past
        // u 253, and the last row starts at v 44 with planes at most 5 tall. Any enlarged plane or
        // moved row has to stay inside these bounds.
        return LayerDefinition.create(mesh, 256, 128);
    }

    // =========================================================================
    // LEFT MOUNT
    // =========================================================================
    private static void addLeftMount(PartDefinition wings) {
        // Mount pivot for the left side: 1.5 along X from the wings node and unrotated, so the two
        // mounts stand 3 apart. Worked through, the upper wing's root pivot lands at (1.5, 3 - 2,
        // 3) = (1.5, 1, 3) from the model root.
        PartDefinition mountLeft = wings.addOrReplaceChild("mount_left",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(1.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f));

        // --- Upper (root) ---
        PartDefinition leftUpper = mountLeft.addOrReplaceChild("left_upper",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0f, -2.0f, 0.0f,
                        0.0f, -0.34906584f, -0.62831855f));

        // The upper wing root pivots at -2 on Y with a -20 degree yaw and a -36 degree Z tilt.
        // Feather f0 is a zero-depth plane 21.5 long and 7 tall. Its box starts at x 0 and y -3.5,
        // minus half its height, so the plane runs out along +X from its pivot and is centred on
        // it vertically. All feather boxes in this file follow that layout.
        leftUpper.addOrReplaceChild("left_upper_root_f0",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(0.0f, -3.5f, 0.0f, 21.5f, 7.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        // Root feathers are pinned at even steps of 13.5/7 along X, so f1 sits at 1.9286 and f7 at
        // 13.5: eight planes, seven gaps. They are siblings, not a chain, so each feather's angles
        // are measured from the root pivot and not from the previous feather.
        leftUpper.addOrReplaceChild("left_upper_root_f1",
                CubeListBuilder.create().texOffs(23, 0)
                        .addBox(0.0f, -3.375f, 0.0f, 20.75f, 6.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(1.9286f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.20943952f));

        // X rotations cycle -4, 0, +4 degrees through f0 to f7, so f2 is the first at +4. Y
        // rotations alternate -1.5 and +1.5 degrees. Together the small twists keep neighbouring
        // overlapping planes out of one shared plane.
        leftUpper.addOrReplaceChild("left_upper_root_f2",
                CubeListBuilder.create().texOffs(45, 0)
                        .addBox(0.0f, -3.25f, 0.0f, 20.0f, 6.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.8571f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.15707964f));

        // Z tilts fan the root feathers by 0, 12, -9, 22, 5, 32, -14 and 17 degrees for f0 to f7,
        // and f3 takes the 22 degree entry. The same sequence is reused for the root group of the
        // middle and lower wings.
        leftUpper.addOrReplaceChild("left_upper_root_f3",
                CubeListBuilder.create().texOffs(66, 0)
                        .addBox(0.0f, -3.125f, 0.0f, 19.25f, 6.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(5.7857f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.38397244f));

        // Texture u offsets step across a row by the previous plane's width rounded up, plus one.
        // For example, f3 starts at u 66 and is 19.25 wide, which rounds up to 20, so f4 starts at
        // 66 + 20 + 1 = 87. Changing a width means re-deriving every later offset in that row.
        leftUpper.addOrReplaceChild("left_upper_root_f4",
                CubeListBuilder.create().texOffs(87, 0)
                        .addBox(0.0f, -3.0f, 0.0f, 18.5f, 6.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(7.7143f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.08726646f));

        // Root widths shrink by 0.75 per feather, from 21.5 down to 16.25, and heights mostly by
        // 0.25, so the planes taper toward the joint. f5's 32 degree tilt is the largest in the
        // root fan.
        leftUpper.addOrReplaceChild("left_upper_root_f5",
                CubeListBuilder.create().texOffs(107, 0)
                        .addBox(0.0f, -3.0f, 0.0f, 17.75f, 6.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(9.6429f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.55850536f));

        // f6 takes the -14 degree entry, the strongest negative tilt in the root fan, so it swings
        // the opposite way from f5 on the same pivot, 1.9286 further out.
        leftUpper.addOrReplaceChild("left_upper_root_f6",
                CubeListBuilder.create().texOffs(126, 0)
                        .addBox(0.0f, -2.875f, 0.0f, 17.0f, 5.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(11.5714f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.2443461f));

        // The last root feather is pinned at 13.5, the same X as the mid joint made next, so the
        // mid segment starts where the root fan ends. Its texture run ends at 144 + 17 = 161
        // (16.25 rounded up), so the mid group's first plane starts at u 162.
        leftUpper.addOrReplaceChild("left_upper_root_f7",
                CubeListBuilder.create().texOffs(144, 0)
                        .addBox(0.0f, -2.75f, 0.0f, 16.25f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(13.5f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.29670596f));

        // --- Upper mid → left_upper_mid ---
        PartDefinition leftUpperMid = leftUpper.addOrReplaceChild("left_upper_mid",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(13.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.12217305f));

        // The upper mid joint sits 13.5 along the root pivot's X with a +7 degree Z bend. As a
        // child of the root pivot, it follows any rotation put on the root at render time, and so
        // does the tip beyond it. This f0 again has no tilt of its own on Z, so it lies along the
        // joint's X axis.
        leftUpperMid.addOrReplaceChild("left_upper_mid_f0",
                CubeListBuilder.create().texOffs(162, 0)
                        .addBox(0.0f, -2.875f, 0.0f, 28.0f, 5.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        // Mid feathers reuse the root's 13.5/7 spacing and its X and Y twist cycles, but the Z fan
        // is gentler: 0, 7, -6, 14, 3, 20, -9 and 10 degrees for f0 to f7.
        leftUpperMid.addOrReplaceChild("left_upper_mid_f1",
                CubeListBuilder.create().texOffs(191, 0)
                        .addBox(0.0f, -2.75f, 0.0f, 26.5f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(1.9286f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.12217305f));

        // f2 starts at u 219 and is 25.25 wide, so it ends past 244. The next plane, 24 wide,
        // would need columns 246 to 270 and cannot fit under 256.
        leftUpperMid.addOrReplaceChild("left_upper_mid_f2",
                CubeListBuilder.create().texOffs(219, 0)
                        .addBox(0.0f, -2.75f, 0.0f, 25.25f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.8571f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.10471976f));

        // f3 opens the second texture row at v 8. The first row's tallest plane is 7, so the new
        // row starts 7 + 1 below it, the same one-pixel gap used between columns.
        leftUpperMid.addOrReplaceChild("left_upper_mid_f3",
                CubeListBuilder.create().texOffs(0, 8)
                        .addBox(0.0f, -2.625f, 0.0f, 24.0f, 5.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(5.7857f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.2443461f));

        // Mid widths drop by 1.5 and then by 1.25 per feather (28, 26.5, 25.25, 24, 22.75 ...).
        // f4, 22.75 by 5, takes the 3 degree entry of the mid fan.
        leftUpperMid.addOrReplaceChild("left_upper_mid_f4",
                CubeListBuilder.create().texOffs(25, 8)
                        .addBox(0.0f, -2.5f, 0.0f, 22.75f, 5.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(7.7143f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.05235988f));

        // f5 carries the largest mid tilt, 20 degrees. Its u of 49 is 25 + 23 + 1, following f4's
        // 22.75 width on the second row.
        leftUpperMid.addOrReplaceChild("left_upper_mid_f5",
                CubeListBuilder.create().texOffs(49, 8)
                        .addBox(0.0f, -2.5f, 0.0f, 21.5f, 5.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(9.6429f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.34906584f));

        // f6 swings the opposite way by 9 degrees and, like f0 and f3, takes -4 on X and -1.5 on Y
        // in the twist cycle.
        leftUpperMid.addOrReplaceChild("left_upper_mid_f6",
                CubeListBuilder.create().texOffs(72, 8)
                        .addBox(0.0f, -2.375f, 0.0f, 20.25f, 4.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(11.5714f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.15707964f));

        // f7 is pinned at 13.5 along the mid pivot, where the tip joint is made next, repeating
        // the root-to-mid handoff one level further out.
        leftUpperMid.addOrReplaceChild("left_upper_mid_f7",
                CubeListBuilder.create().texOffs(94, 8)
                        .addBox(0.0f, -2.25f, 0.0f, 19.0f, 4.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(13.5f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.17453292f));

        // --- Upper tip → left_upper_tip ---
        PartDefinition leftUpperTip = leftUpperMid.addOrReplaceChild("left_upper_tip",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(13.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.12217305f));

        // The tip joint adds another +7 degree Z bend at 13.5 along the mid pivot, so the tip
        // frame is bent 14 degrees from the root frame. Its f0 is the longest upper plane at
        // 37.75, so before any bend the upper wing reaches 13.5 + 13.5 + 37.75 = 64.75 along X
        // from its root pivot.
        leftUpperTip.addOrReplaceChild("left_upper_tip_f0",
                CubeListBuilder.create().texOffs(114, 8)
                        .addBox(0.0f, -2.25f, 0.0f, 37.75f, 4.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        // Tip groups hold seven feathers instead of eight and spread them over 9 instead of 13.5,
        // so the step is 9/6 = 1.5. No further joint hangs off the last one.
        leftUpperTip.addOrReplaceChild("left_upper_tip_f1",
                CubeListBuilder.create().texOffs(153, 8)
                        .addBox(0.0f, -2.125f, 0.0f, 35.0f, 4.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(1.5f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.05235988f));

        // Tip Z tilts are the smallest fan: 0, 3, -3, 7, 1.5, 10 and -5 degrees for f0 to f6. The
        // X and Y twist cycles continue the same pattern as in the root and mid groups.
        leftUpperTip.addOrReplaceChild("left_upper_tip_f2",
                CubeListBuilder.create().texOffs(189, 8)
                        .addBox(0.0f, -2.0f, 0.0f, 32.0f, 4.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.0f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.05235988f));

        // Tip widths drop by 2.75 to 3 per feather (37.75, 35, 32, 29.25 ...), a steeper taper
        // than the root and mid groups. f3 uses the 7 degree tip entry.
        leftUpperTip.addOrReplaceChild("left_upper_tip_f3",
                CubeListBuilder.create().texOffs(222, 8)
                        .addBox(0.0f, -2.0f, 0.0f, 29.25f, 4.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.5f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.12217305f));

        // f4 wraps to the third texture row. The second row's tallest plane is 5.25, rounded up to
        // 6, so v = 8 + 6 + 1 = 15.
        leftUpperTip.addOrReplaceChild("left_upper_tip_f4",
                CubeListBuilder.create().texOffs(0, 15)
                        .addBox(0.0f, -1.875f, 0.0f, 26.5f, 3.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(6.0f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.02617994f));

        // f5 takes the 10 degree tip entry, the largest in that fan. Its u of 28 is 0 + 27 + 1,
        // following f4's 26.5 width.
        leftUpperTip.addOrReplaceChild("left_upper_tip_f5",
                CubeListBuilder.create().texOffs(28, 15)
                        .addBox(0.0f, -1.75f, 0.0f, 23.5f, 3.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(7.5f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.17453292f));

        // f6, at 9 along the tip pivot (7.5 + 1.5), is the last upper-wing part and closes the fan
        // with a -5 degree tilt.
        leftUpperTip.addOrReplaceChild("left_upper_tip_f6",
                CubeListBuilder.create().texOffs(53, 15)
                        .addBox(0.0f, -1.75f, 0.0f, 20.75f, 3.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(9.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.08726646f));

        // --- Middle → left_middle ---
        PartDefinition leftMiddle = mountLeft.addOrReplaceChild("left_middle",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0f, 1.0f, 0.0f,
                        0.0f, -0.34906584f, -0.06981317f));

        // The middle wing root hangs at 1 on Y, 3 below the upper root's -2. It keeps the -20
        // degree yaw, but its Z tilt of -4 degrees sits between the upper's -36 and the lower's
        // +27. Its f0, 24 long, is the longest root plane of the three wings.
        leftMiddle.addOrReplaceChild("left_middle_root_f0",
                CubeListBuilder.create().texOffs(75, 15)
                        .addBox(0.0f, -3.5f, 0.0f, 24.0f, 7.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        // Middle root feathers are spaced 15/7 = 2.1429 apart and end at 15, where the middle mid
        // joint is made. Their rotations match the upper root group entry for entry.
        leftMiddle.addOrReplaceChild("left_middle_root_f1",
                CubeListBuilder.create().texOffs(100, 15)
                        .addBox(0.0f, -3.375f, 0.0f, 23.25f, 6.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(2.1429f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.20943952f));

        // The upper wing's lengths and spans are close to 0.9 of the middle wing's: 13.5 = 0.9 ×
        // 15, and the upper root f0's 21.5 against this group's 24 gives about 0.896. Plane
        // heights are the same in both.
        leftMiddle.addOrReplaceChild("left_middle_root_f2",
                CubeListBuilder.create().texOffs(125, 15)
                        .addBox(0.0f, -3.25f, 0.0f, 22.25f, 6.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.2857f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.15707964f));

        // f3 reuses the 22 degree root entry. Its u of 149 is 125 + 23 + 1, following f2's 22.25
        // width on the v 15 row.
        leftMiddle.addOrReplaceChild("left_middle_root_f3",
                CubeListBuilder.create().texOffs(149, 15)
                        .addBox(0.0f, -3.125f, 0.0f, 21.5f, 6.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(6.4286f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.38397244f));

        // f4's offset of 8.5714 is 4 × 15/7. The decimal positions are rounded sevenths of the
        // span, so re-spacing the group means recomputing all of them from the new length.
        leftMiddle.addOrReplaceChild("left_middle_root_f4",
                CubeListBuilder.create().texOffs(172, 15)
                        .addBox(0.0f, -3.0f, 0.0f, 20.5f, 6.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(8.5714f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.08726646f));

        leftMiddle.addOrReplaceChild("left_middle_root_f5",
                CubeListBuilder.create().texOffs(194, 15)
                        .addBox(0.0f, -3.0f, 0.0f, 19.75f, 6.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(10.7143f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.55850536f));

        // f6 takes the -14 degree entry. Its u of 215 is 194 + 20 + 1, following f5's 19.75 width.
        leftMiddle.addOrReplaceChild("left_middle_root_f6",
                CubeListBuilder.create().texOffs(215, 15)
                        .addBox(0.0f, -2.875f, 0.0f, 18.75f, 5.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(12.8571f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.2443461f));

        // f7 ends the v 15 row at 235 + 18 = 253. The mid group therefore starts a new row at v
        // 23, since the tallest plane in this row is 7.
        leftMiddle.addOrReplaceChild("left_middle_root_f7",
                CubeListBuilder.create().texOffs(235, 15)
                        .addBox(0.0f, -2.75f, 0.0f, 18.0f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(15.0f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.29670596f));

        // --- Middle mid → left_middle_mid ---
        PartDefinition leftMiddleMid = leftMiddle.addOrReplaceChild("left_middle_mid",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(15.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.06981317f));

        // The middle mid joint sits at 15 with a +4 degree Z bend, smaller than the upper wing's
        // 7. Its f0, 31 wide, starts the v 23 row.
        leftMiddleMid.addOrReplaceChild("left_middle_mid_f0",
                CubeListBuilder.create().texOffs(0, 23)
                        .addBox(0.0f, -2.875f, 0.0f, 31.0f, 5.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        // Mid spacing repeats 15/7, so f1 at 2.1429 sits at the same distance from its pivot as
        // root f1 does from the root pivot.
        leftMiddleMid.addOrReplaceChild("left_middle_mid_f1",
                CubeListBuilder.create().texOffs(32, 23)
                        .addBox(0.0f, -2.75f, 0.0f, 29.5f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(2.1429f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.12217305f));

        leftMiddleMid.addOrReplaceChild("left_middle_mid_f2",
                CubeListBuilder.create().texOffs(63, 23)
                        .addBox(0.0f, -2.75f, 0.0f, 28.25f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.2857f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.10471976f));

        // f3 uses the 14 degree mid entry. Its u of 93 is 63 + 29 + 1, with f2's 28.25 width
        // rounded up to 29.
        leftMiddleMid.addOrReplaceChild("left_middle_mid_f3",
                CubeListBuilder.create().texOffs(93, 23)
                        .addBox(0.0f, -2.625f, 0.0f, 26.75f, 5.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(6.4286f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.2443461f));

        leftMiddleMid.addOrReplaceChild("left_middle_mid_f4",
                CubeListBuilder.create().texOffs(121, 23)
                        .addBox(0.0f, -2.5f, 0.0f, 25.25f, 5.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(8.5714f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.05235988f));

        // f5 tilts 20 degrees, the largest mid entry. Its u of 148 is 121 + 26 + 1, following f4's
        // 25.25 width.
        leftMiddleMid.addOrReplaceChild("left_middle_mid_f5",
                CubeListBuilder.create().texOffs(148, 23)
                        .addBox(0.0f, -2.5f, 0.0f, 23.75f, 5.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(10.7143f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.34906584f));

        leftMiddleMid.addOrReplaceChild("left_middle_mid_f6",
                CubeListBuilder.create().texOffs(173, 23)
                        .addBox(0.0f, -2.375f, 0.0f, 22.5f, 4.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(12.8571f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.15707964f));

        // f7 closes the group at 15, where the middle tip joint is made. The 42-wide tip plane
        // cannot fit after u 219, so the tip group moves to v 30 = 23 + 6 + 1, since this row's
        // tallest plane is 5.75.
        leftMiddleMid.addOrReplaceChild("left_middle_mid_f7",
                CubeListBuilder.create().texOffs(197, 23)
                        .addBox(0.0f, -2.25f, 0.0f, 21.0f, 4.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(15.0f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.17453292f));

        // --- Middle tip → left_middle_tip ---
        PartDefinition leftMiddleTip = leftMiddleMid.addOrReplaceChild("left_middle_tip",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(15.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.06981317f));

        // The middle tip adds a second +4 degree bend, 8 degrees past the root frame. Its f0, at
        // 42, is the longest plane in the model, so before any bend the middle wing reaches 15 +
        // 15 + 42 = 72 along X from its root pivot.
        leftMiddleTip.addOrReplaceChild("left_middle_tip_f0",
                CubeListBuilder.create().texOffs(0, 30)
                        .addBox(0.0f, -2.25f, 0.0f, 42.0f, 4.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        // Tip spacing is 10/6 = 1.6667. The 10-unit tip span is two thirds of the 15 root span,
        // the same ratio the upper wing uses (9 against 13.5).
        leftMiddleTip.addOrReplaceChild("left_middle_tip_f1",
                CubeListBuilder.create().texOffs(43, 30)
                        .addBox(0.0f, -2.125f, 0.0f, 38.75f, 4.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(1.6667f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.05235988f));

        leftMiddleTip.addOrReplaceChild("left_middle_tip_f2",
                CubeListBuilder.create().texOffs(83, 30)
                        .addBox(0.0f, -2.0f, 0.0f, 35.75f, 4.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.3333f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.05235988f));

        // f3, at 5.0, is halfway along the tip fan and carries its 7 degree entry.
        leftMiddleTip.addOrReplaceChild("left_middle_tip_f3",
                CubeListBuilder.create().texOffs(120, 30)
                        .addBox(0.0f, -2.0f, 0.0f, 32.5f, 4.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(5.0f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.12217305f));

        leftMiddleTip.addOrReplaceChild("left_middle_tip_f4",
                CubeListBuilder.create().texOffs(154, 30)
                        .addBox(0.0f, -1.875f, 0.0f, 29.25f, 3.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(6.6667f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.02617994f));

        // f5 takes the 10 degree tip entry. Its u of 185 is 154 + 30 + 1, following f4's 29.25
        // width.
        leftMiddleTip.addOrReplaceChild("left_middle_tip_f5",
                CubeListBuilder.create().texOffs(185, 30)
                        .addBox(0.0f, -1.75f, 0.0f, 26.25f, 3.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(8.3333f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.17453292f));

        // f6 ends the middle wing at 10 along the tip pivot and its row at u 236. The lower wing's
        // planes start a fresh row at v 36.
        leftMiddleTip.addOrReplaceChild("left_middle_tip_f6",
                CubeListBuilder.create().texOffs(213, 30)
                        .addBox(0.0f, -1.75f, 0.0f, 23.0f, 3.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(10.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.08726646f));

        // --- Lower → left_lower ---
        PartDefinition leftLower = mountLeft.addOrReplaceChild("left_lower",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0f, 4.0f, 0.0f,
                        0.0f, -0.34906584f, 0.47123888f));

        // The lower wing root hangs at 4 on Y, another 3 past the middle one. Its Z tilt of +27
        // degrees has the opposite sign to the upper's -36, so from the shared -20 degree yaw the
        // three wings fan apart in Z. Its f0 is 18.25 long.
        leftLower.addOrReplaceChild("left_lower_root_f0",
                CubeListBuilder.create().texOffs(0, 36)
                        .addBox(0.0f, -3.5f, 0.0f, 18.25f, 7.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        // Lower root spacing is 11.4/7 = 1.6286. The span of 11.4 is 0.76 of the middle wing's 15,
        // about the same ratio as its f0 length (18.25 against 24).
        leftLower.addOrReplaceChild("left_lower_root_f1",
                CubeListBuilder.create().texOffs(20, 36)
                        .addBox(0.0f, -3.375f, 0.0f, 17.5f, 6.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(1.6286f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.20943952f));

        leftLower.addOrReplaceChild("left_lower_root_f2",
                CubeListBuilder.create().texOffs(39, 36)
                        .addBox(0.0f, -3.25f, 0.0f, 17.0f, 6.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.2571f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.15707964f));

        // f3, at 4.8857 = 3 × 11.4/7, keeps the shared 22 degree root entry. The lower root
        // feathers differ from the upper and middle ones only in length, spacing and texture
        // position, not in angle.
        leftLower.addOrReplaceChild("left_lower_root_f3",
                CubeListBuilder.create().texOffs(57, 36)
                        .addBox(0.0f, -3.125f, 0.0f, 16.25f, 6.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.8857f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.38397244f));

        leftLower.addOrReplaceChild("left_lower_root_f4",
                CubeListBuilder.create().texOffs(75, 36)
                        .addBox(0.0f, -3.0f, 0.0f, 15.75f, 6.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(6.5143f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.08726646f));

        // f5's u of 92 is 75 + 16 + 1, following f4's 15.75 width. Lower root widths step down by
        // 0.5 or 0.75 each.
        leftLower.addOrReplaceChild("left_lower_root_f5",
                CubeListBuilder.create().texOffs(92, 36)
                        .addBox(0.0f, -3.0f, 0.0f, 15.0f, 6.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(8.1429f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.55850536f));

        leftLower.addOrReplaceChild("left_lower_root_f6",
                CubeListBuilder.create().texOffs(108, 36)
                        .addBox(0.0f, -2.875f, 0.0f, 14.25f, 5.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(9.7714f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.2443461f));

        // f7, at 11.4, marks the lower mid joint. The mid group continues on the same v 36 row
        // from u 139 = 124 + 14 + 1.
        leftLower.addOrReplaceChild("left_lower_root_f7",
                CubeListBuilder.create().texOffs(124, 36)
                        .addBox(0.0f, -2.75f, 0.0f, 13.75f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(11.4f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.29670596f));

        // --- Lower mid → left_lower_mid ---
        PartDefinition leftLowerMid = leftLower.addOrReplaceChild("left_lower_mid",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(11.4f, 0.0f, 0.0f, 0.0f, 0.0f, -0.05235988f));

        // The lower mid joint bends -3 degrees, the opposite sign to the upper and middle joint
        // bends, so this wing curves the other way along its length.
        leftLowerMid.addOrReplaceChild("left_lower_mid_f0",
                CubeListBuilder.create().texOffs(139, 36)
                        .addBox(0.0f, -2.875f, 0.0f, 23.5f, 5.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        // Spacing is again 11.4/7. f1's 22.5-wide plane starts at u 164 = 139 + 24 + 1, following
        // f0's 23.5 width.
        leftLowerMid.addOrReplaceChild("left_lower_mid_f1",
                CubeListBuilder.create().texOffs(164, 36)
                        .addBox(0.0f, -2.75f, 0.0f, 22.5f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(1.6286f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.12217305f));

        leftLowerMid.addOrReplaceChild("left_lower_mid_f2",
                CubeListBuilder.create().texOffs(188, 36)
                        .addBox(0.0f, -2.75f, 0.0f, 21.5f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.2571f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.10471976f));

        leftLowerMid.addOrReplaceChild("left_lower_mid_f3",
                CubeListBuilder.create().texOffs(211, 36)
                        .addBox(0.0f, -2.625f, 0.0f, 20.25f, 5.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.8857f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.2443461f));

        // f4 ends the v 36 row at 233 + 20 = 253 (19.25 rounded up), so f5 starts a new row at v
        // 44 = 36 + 7 + 1.
        leftLowerMid.addOrReplaceChild("left_lower_mid_f4",
                CubeListBuilder.create().texOffs(233, 36)
                        .addBox(0.0f, -2.5f, 0.0f, 19.25f, 5.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(6.5143f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.05235988f));

        leftLowerMid.addOrReplaceChild("left_lower_mid_f5",
                CubeListBuilder.create().texOffs(0, 44)
                        .addBox(0.0f, -2.5f, 0.0f, 18.25f, 5.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(8.1429f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.34906584f));

        // f6 takes the -9 degree mid entry. Its u of 20 is 0 + 19 + 1, following f5's 18.25 width
        // on the new row.
        leftLowerMid.addOrReplaceChild("left_lower_mid_f6",
                CubeListBuilder.create().texOffs(20, 44)
                        .addBox(0.0f, -2.375f, 0.0f, 17.0f, 4.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(9.7714f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.15707964f));

        // f7 closes the lower mid fan at 11.4, where the lower tip joint is made.
        leftLowerMid.addOrReplaceChild("left_lower_mid_f7",
                CubeListBuilder.create().texOffs(38, 44)
                        .addBox(0.0f, -2.25f, 0.0f, 16.0f, 4.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(11.4f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.17453292f));

        // --- Lower tip → left_lower_tip ---
        PartDefinition leftLowerTip = leftLowerMid.addOrReplaceChild("left_lower_tip",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(11.4f, 0.0f, 0.0f, 0.0f, 0.0f, -0.05235988f));

        // The lower tip repeats the -3 degree bend, -6 degrees in total from the root frame. Its
        // f0 is 32 long, so before any bend the lower wing reaches 11.4 + 11.4 + 32 = 54.8 along
        // X.
        leftLowerTip.addOrReplaceChild("left_lower_tip_f0",
                CubeListBuilder.create().texOffs(55, 44)
                        .addBox(0.0f, -2.25f, 0.0f, 32.0f, 4.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        // Tip spacing is 7.6/6 = 1.2667. The 7.6 span is two thirds of 11.4, matching the other
        // tips.
        leftLowerTip.addOrReplaceChild("left_lower_tip_f1",
                CubeListBuilder.create().texOffs(88, 44)
                        .addBox(0.0f, -2.125f, 0.0f, 29.5f, 4.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(1.2667f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.05235988f));

        leftLowerTip.addOrReplaceChild("left_lower_tip_f2",
                CubeListBuilder.create().texOffs(119, 44)
                        .addBox(0.0f, -2.0f, 0.0f, 27.0f, 4.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(2.5333f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.05235988f));

        // f3, at 3.8 = 3 × 7.6/6, is the midpoint of the tip fan and takes its 7 degree entry.
        leftLowerTip.addOrReplaceChild("left_lower_tip_f3",
                CubeListBuilder.create().texOffs(147, 44)
                        .addBox(0.0f, -2.0f, 0.0f, 24.75f, 4.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.8f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.12217305f));

        leftLowerTip.addOrReplaceChild("left_lower_tip_f4",
                CubeListBuilder.create().texOffs(173, 44)
                        .addBox(0.0f, -1.875f, 0.0f, 22.25f, 3.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(5.0667f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.02617994f));

        leftLowerTip.addOrReplaceChild("left_lower_tip_f5",
                CubeListBuilder.create().texOffs(197, 44)
                        .addBox(0.0f, -1.75f, 0.0f, 20.0f, 3.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(6.3333f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.17453292f));

        // f6 is the last left-side part. It ends the v 44 row at 218 + 18 = 236 and takes the -5
        // degree tip tilt.
        leftLowerTip.addOrReplaceChild("left_lower_tip_f6",
                CubeListBuilder.create().texOffs(218, 44)
                        .addBox(0.0f, -1.75f, 0.0f, 17.5f, 3.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(7.6f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.08726646f));
    }

    // =========================================================================
    // RIGHT MOUNT (turned by PI around Y; wing roots use mirrored Y rotation)
    // =========================================================================
    private static void addRightMount(PartDefinition wings) {
        // The right mount sits at -1.5 on X, opposite the left's +1.5, and is turned 180 degrees
        // about Y. The turn reverses local X and Z, so feathers that run out along local +X grow
        // toward -X on this side. The right upper root pivot still lands at (-1.5, 1, 3), because
        // a Y turn leaves its -2 Y offset alone.
        PartDefinition mountRight = wings.addOrReplaceChild("mount_right",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(-1.5f, 0.0f, 0.0f, 0.0f, (float) Math.PI, 0.0f));

        // --- Upper (root) ---
        PartDefinition rightUpper = mountRight.addOrReplaceChild("right_upper",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0f, -2.0f, 0.0f,
                        0.0f, 0.34906584f, -0.62831855f));

        // Only the root yaw changes sign, to +20 instead of -20. Taking the yaw alone, the 180
        // degree turn plus 20 sends local +X toward (-cos 20°, 0, sin 20°), the mirror of the
        // left's (cos 20°, 0, sin 20°), so both wings sweep the same way in Z. The -36 degree tilt
        // is kept as on the left.
        rightUpper.addOrReplaceChild("right_upper_root_f0",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(0.0f, -3.5f, 0.0f, 21.5f, 7.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        // The feather offsets, sizes and rotations here copy the left upper root group value for
        // value. Any edit to a left feather needs the same edit here to keep the two sides
        // matching.
        rightUpper.addOrReplaceChild("right_upper_root_f1",
                CubeListBuilder.create().texOffs(23, 0)
                        .addBox(0.0f, -3.375f, 0.0f, 20.75f, 6.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(1.9286f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.20943952f));

        rightUpper.addOrReplaceChild("right_upper_root_f2",
                CubeListBuilder.create().texOffs(45, 0)
                        .addBox(0.0f, -3.25f, 0.0f, 20.0f, 6.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.8571f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.15707964f));

        rightUpper.addOrReplaceChild("right_upper_root_f3",
                CubeListBuilder.create().texOffs(66, 0)
                        .addBox(0.0f, -3.125f, 0.0f, 19.25f, 6.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(5.7857f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.38397244f));

        // f4's texture offset (87, 0) is the same as its left twin's, so both wings sample the
        // same region of the sheet, and repainting it changes both sides.
        rightUpper.addOrReplaceChild("right_upper_root_f4",
                CubeListBuilder.create().texOffs(87, 0)
                        .addBox(0.0f, -3.0f, 0.0f, 18.5f, 6.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(7.7143f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.08726646f));

        rightUpper.addOrReplaceChild("right_upper_root_f5",
                CubeListBuilder.create().texOffs(107, 0)
                        .addBox(0.0f, -3.0f, 0.0f, 17.75f, 6.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(9.6429f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.55850536f));

        rightUpper.addOrReplaceChild("right_upper_root_f6",
                CubeListBuilder.create().texOffs(126, 0)
                        .addBox(0.0f, -2.875f, 0.0f, 17.0f, 5.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(11.5714f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.2443461f));

        // As on the left, f7 at 13.5 lines up with the right upper mid joint made next.
        rightUpper.addOrReplaceChild("right_upper_root_f7",
                CubeListBuilder.create().texOffs(144, 0)
                        .addBox(0.0f, -2.75f, 0.0f, 16.25f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(13.5f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.29670596f));

        // --- Upper mid → right_upper_mid ---
        PartDefinition rightUpperMid = rightUpper.addOrReplaceChild("right_upper_mid",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(13.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.12217305f));

        // Joint bends keep their sign on this side. A 180 degree turn about Y reverses the sense
        // of a Z rotation just as a left-right mirror does, but it leaves a Y rotation unchanged,
        // which is why only the root yaws are negated.
        rightUpperMid.addOrReplaceChild("right_upper_mid_f0",
                CubeListBuilder.create().texOffs(162, 0)
                        .addBox(0.0f, -2.875f, 0.0f, 28.0f, 5.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        rightUpperMid.addOrReplaceChild("right_upper_mid_f1",
                CubeListBuilder.create().texOffs(191, 0)
                        .addBox(0.0f, -2.75f, 0.0f, 26.5f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(1.9286f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.12217305f));

        rightUpperMid.addOrReplaceChild("right_upper_mid_f2",
                CubeListBuilder.create().texOffs(219, 0)
                        .addBox(0.0f, -2.75f, 0.0f, 25.25f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.8571f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.10471976f));

        // f3 reads the texture at (0, 8), the same second-row start as the left wing, so the row
        // layout worked out for the left applies here unchanged.
        rightUpperMid.addOrReplaceChild("right_upper_mid_f3",
                CubeListBuilder.create().texOffs(0, 8)
                        .addBox(0.0f, -2.625f, 0.0f, 24.0f, 5.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(5.7857f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.2443461f));

        rightUpperMid.addOrReplaceChild("right_upper_mid_f4",
                CubeListBuilder.create().texOffs(25, 8)
                        .addBox(0.0f, -2.5f, 0.0f, 22.75f, 5.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(7.7143f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.05235988f));

        rightUpperMid.addOrReplaceChild("right_upper_mid_f5",
                CubeListBuilder.create().texOffs(49, 8)
                        .addBox(0.0f, -2.5f, 0.0f, 21.5f, 5.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(9.6429f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.34906584f));

        rightUpperMid.addOrReplaceChild("right_upper_mid_f6",
                CubeListBuilder.create().texOffs(72, 8)
                        .addBox(0.0f, -2.375f, 0.0f, 20.25f, 4.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(11.5714f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.15707964f));

        rightUpperMid.addOrReplaceChild("right_upper_mid_f7",
                CubeListBuilder.create().texOffs(94, 8)
                        .addBox(0.0f, -2.25f, 0.0f, 19.0f, 4.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(13.5f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.17453292f));

        // --- Upper tip → right_upper_tip ---
        PartDefinition rightUpperTip = rightUpperMid.addOrReplaceChild("right_upper_tip",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(13.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.12217305f));

        // The right upper tip repeats the 14 degree total bend and the 37.75 leading plane, so
        // this wing reaches the same 64.75 before bending as the left one.
        rightUpperTip.addOrReplaceChild("right_upper_tip_f0",
                CubeListBuilder.create().texOffs(114, 8)
                        .addBox(0.0f, -2.25f, 0.0f, 37.75f, 4.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        rightUpperTip.addOrReplaceChild("right_upper_tip_f1",
                CubeListBuilder.create().texOffs(153, 8)
                        .addBox(0.0f, -2.125f, 0.0f, 35.0f, 4.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(1.5f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.05235988f));

        rightUpperTip.addOrReplaceChild("right_upper_tip_f2",
                CubeListBuilder.create().texOffs(189, 8)
                        .addBox(0.0f, -2.0f, 0.0f, 32.0f, 4.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.0f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.05235988f));

        rightUpperTip.addOrReplaceChild("right_upper_tip_f3",
                CubeListBuilder.create().texOffs(222, 8)
                        .addBox(0.0f, -2.0f, 0.0f, 29.25f, 4.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.5f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.12217305f));

        rightUpperTip.addOrReplaceChild("right_upper_tip_f4",
                CubeListBuilder.create().texOffs(0, 15)
                        .addBox(0.0f, -1.875f, 0.0f, 26.5f, 3.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(6.0f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.02617994f));

        rightUpperTip.addOrReplaceChild("right_upper_tip_f5",
                CubeListBuilder.create().texOffs(28, 15)
                        .addBox(0.0f, -1.75f, 0.0f, 23.5f, 3.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(7.5f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.17453292f));

        // f6 closes the right upper tip at 9 with the -5 degree entry, the same as the left's last
        // upper feather.
        rightUpperTip.addOrReplaceChild("right_upper_tip_f6",
                CubeListBuilder.create().texOffs(53, 15)
                        .addBox(0.0f, -1.75f, 0.0f, 20.75f, 3.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(9.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.08726646f));

        // --- Middle → right_middle ---
        PartDefinition rightMiddle = mountRight.addOrReplaceChild("right_middle",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0f, 1.0f, 0.0f, 0.0f, 0.34906584f, -0.06981317f));

        // The right middle root sits at 1 on Y with a -4 degree tilt like the left one, and +20
        // degrees of yaw to match the mirrored upper root.
        rightMiddle.addOrReplaceChild("right_middle_root_f0",
                CubeListBuilder.create().texOffs(75, 15)
                        .addBox(0.0f, -3.5f, 0.0f, 24.0f, 7.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        rightMiddle.addOrReplaceChild("right_middle_root_f1",
                CubeListBuilder.create().texOffs(100, 15)
                        .addBox(0.0f, -3.375f, 0.0f, 23.25f, 6.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(2.1429f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.20943952f));

        rightMiddle.addOrReplaceChild("right_middle_root_f2",
                CubeListBuilder.create().texOffs(125, 15)
                        .addBox(0.0f, -3.25f, 0.0f, 22.25f, 6.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.2857f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.15707964f));

        rightMiddle.addOrReplaceChild("right_middle_root_f3",
                CubeListBuilder.create().texOffs(149, 15)
                        .addBox(0.0f, -3.125f, 0.0f, 21.5f, 6.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(6.4286f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.38397244f));

        // f4 keeps the left's 4 × 15/7 offset and 5 degree tilt. Re-spacing this group means
        // updating both sides' sevenths together.
        rightMiddle.addOrReplaceChild("right_middle_root_f4",
                CubeListBuilder.create().texOffs(172, 15)
                        .addBox(0.0f, -3.0f, 0.0f, 20.5f, 6.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(8.5714f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.08726646f));

        rightMiddle.addOrReplaceChild("right_middle_root_f5",
                CubeListBuilder.create().texOffs(194, 15)
                        .addBox(0.0f, -3.0f, 0.0f, 19.75f, 6.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(10.7143f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.55850536f));

        rightMiddle.addOrReplaceChild("right_middle_root_f6",
                CubeListBuilder.create().texOffs(215, 15)
                        .addBox(0.0f, -2.875f, 0.0f, 18.75f, 5.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(12.8571f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.2443461f));

        rightMiddle.addOrReplaceChild("right_middle_root_f7",
                CubeListBuilder.create().texOffs(235, 15)
                        .addBox(0.0f, -2.75f, 0.0f, 18.0f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(15.0f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.29670596f));

        // --- Middle mid → right_middle_mid ---
        PartDefinition rightMiddleMid = rightMiddle.addOrReplaceChild("right_middle_mid",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(15.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.06981317f));

        // The right middle mid joint repeats the +4 degree bend at 15. Its f0 reads (0, 23) like
        // the left, the start of the row after the v 15 row.
        rightMiddleMid.addOrReplaceChild("right_middle_mid_f0",
                CubeListBuilder.create().texOffs(0, 23)
                        .addBox(0.0f, -2.875f, 0.0f, 31.0f, 5.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        rightMiddleMid.addOrReplaceChild("right_middle_mid_f1",
                CubeListBuilder.create().texOffs(32, 23)
                        .addBox(0.0f, -2.75f, 0.0f, 29.5f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(2.1429f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.12217305f));

        rightMiddleMid.addOrReplaceChild("right_middle_mid_f2",
                CubeListBuilder.create().texOffs(63, 23)
                        .addBox(0.0f, -2.75f, 0.0f, 28.25f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.2857f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.10471976f));

        rightMiddleMid.addOrReplaceChild("right_middle_mid_f3",
                CubeListBuilder.create().texOffs(93, 23)
                        .addBox(0.0f, -2.625f, 0.0f, 26.75f, 5.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(6.4286f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.2443461f));

        rightMiddleMid.addOrReplaceChild("right_middle_mid_f4",
                CubeListBuilder.create().texOffs(121, 23)
                        .addBox(0.0f, -2.5f, 0.0f, 25.25f, 5.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(8.5714f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.05235988f));

        rightMiddleMid.addOrReplaceChild("right_middle_mid_f5",
                CubeListBuilder.create().texOffs(148, 23)
                        .addBox(0.0f, -2.5f, 0.0f, 23.75f, 5.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(10.7143f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.34906584f));

        rightMiddleMid.addOrReplaceChild("right_middle_mid_f6",
                CubeListBuilder.create().texOffs(173, 23)
                        .addBox(0.0f, -2.375f, 0.0f, 22.5f, 4.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(12.8571f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.15707964f));

        rightMiddleMid.addOrReplaceChild("right_middle_mid_f7",
                CubeListBuilder.create().texOffs(197, 23)
                        .addBox(0.0f, -2.25f, 0.0f, 21.0f, 4.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(15.0f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.17453292f));

        // --- Middle tip → right_middle_tip ---
        PartDefinition rightMiddleTip = rightMiddleMid.addOrReplaceChild("right_middle_tip",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(15.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.06981317f));

        // The right middle tip repeats the longest plane, 42, and the 8 degree total bend, giving
        // the same 72 reach before bending.
        rightMiddleTip.addOrReplaceChild("right_middle_tip_f0",
                CubeListBuilder.create().texOffs(0, 30)
                        .addBox(0.0f, -2.25f, 0.0f, 42.0f, 4.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        rightMiddleTip.addOrReplaceChild("right_middle_tip_f1",
                CubeListBuilder.create().texOffs(43, 30)
                        .addBox(0.0f, -2.125f, 0.0f, 38.75f, 4.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(1.6667f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.05235988f));

        rightMiddleTip.addOrReplaceChild("right_middle_tip_f2",
                CubeListBuilder.create().texOffs(83, 30)
                        .addBox(0.0f, -2.0f, 0.0f, 35.75f, 4.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.3333f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.05235988f));

        rightMiddleTip.addOrReplaceChild("right_middle_tip_f3",
                CubeListBuilder.create().texOffs(120, 30)
                        .addBox(0.0f, -2.0f, 0.0f, 32.5f, 4.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(5.0f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.12217305f));

        rightMiddleTip.addOrReplaceChild("right_middle_tip_f4",
                CubeListBuilder.create().texOffs(154, 30)
                        .addBox(0.0f, -1.875f, 0.0f, 29.25f, 3.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(6.6667f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.02617994f));

        rightMiddleTip.addOrReplaceChild("right_middle_tip_f5",
                CubeListBuilder.create().texOffs(185, 30)
                        .addBox(0.0f, -1.75f, 0.0f, 26.25f, 3.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(8.3333f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.17453292f));

        // f6 ends the right middle wing at 10 along its tip pivot, matching the left's -5 degree
        // closing tilt.
        rightMiddleTip.addOrReplaceChild("right_middle_tip_f6",
                CubeListBuilder.create().texOffs(213, 30)
                        .addBox(0.0f, -1.75f, 0.0f, 23.0f, 3.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(10.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.08726646f));

        // --- Lower → right_lower ---
        PartDefinition rightLower = mountRight.addOrReplaceChild("right_lower",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0f, 4.0f, 0.0f,
                        0.0f, 0.34906584f, 0.47123888f));

        // The right lower root keeps the +27 degree tilt and 4 on Y, with yaw flipped to +20. Its
        // texture starts at (0, 36), the same fresh row the left lower wing uses.
        rightLower.addOrReplaceChild("right_lower_root_f0",
                CubeListBuilder.create().texOffs(0, 36)
                        .addBox(0.0f, -3.5f, 0.0f, 18.25f, 7.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        rightLower.addOrReplaceChild("right_lower_root_f1",
                CubeListBuilder.create().texOffs(20, 36)
                        .addBox(0.0f, -3.375f, 0.0f, 17.5f, 6.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(1.6286f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.20943952f));

        rightLower.addOrReplaceChild("right_lower_root_f2",
                CubeListBuilder.create().texOffs(39, 36)
                        .addBox(0.0f, -3.25f, 0.0f, 17.0f, 6.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.2571f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.15707964f));

        rightLower.addOrReplaceChild("right_lower_root_f3",
                CubeListBuilder.create().texOffs(57, 36)
                        .addBox(0.0f, -3.125f, 0.0f, 16.25f, 6.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.8857f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.38397244f));

        rightLower.addOrReplaceChild("right_lower_root_f4",
                CubeListBuilder.create().texOffs(75, 36)
                        .addBox(0.0f, -3.0f, 0.0f, 15.75f, 6.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(6.5143f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.08726646f));

        // f5 keeps the 32 degree root entry and the (92, 36) offset, so the two lower wings share
        // that texture strip too.
        rightLower.addOrReplaceChild("right_lower_root_f5",
                CubeListBuilder.create().texOffs(92, 36)
                        .addBox(0.0f, -3.0f, 0.0f, 15.0f, 6.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(8.1429f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.55850536f));

        rightLower.addOrReplaceChild("right_lower_root_f6",
                CubeListBuilder.create().texOffs(108, 36)
                        .addBox(0.0f, -2.875f, 0.0f, 14.25f, 5.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(9.7714f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.2443461f));

        rightLower.addOrReplaceChild("right_lower_root_f7",
                CubeListBuilder.create().texOffs(124, 36)
                        .addBox(0.0f, -2.75f, 0.0f, 13.75f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(11.4f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.29670596f));

        // --- Lower mid → right_lower_mid ---
        PartDefinition rightLowerMid = rightLower.addOrReplaceChild("right_lower_mid",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(11.4f, 0.0f, 0.0f, 0.0f, 0.0f, -0.05235988f));

        // The right lower mid joint repeats the -3 degree bend at 11.4, the opposite curve to the
        // upper and middle joints, as on the left.
        rightLowerMid.addOrReplaceChild("right_lower_mid_f0",
                CubeListBuilder.create().texOffs(139, 36)
                        .addBox(0.0f, -2.875f, 0.0f, 23.5f, 5.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        rightLowerMid.addOrReplaceChild("right_lower_mid_f1",
                CubeListBuilder.create().texOffs(164, 36)
                        .addBox(0.0f, -2.75f, 0.0f, 22.5f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(1.6286f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.12217305f));

        rightLowerMid.addOrReplaceChild("right_lower_mid_f2",
                CubeListBuilder.create().texOffs(188, 36)
                        .addBox(0.0f, -2.75f, 0.0f, 21.5f, 5.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.2571f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.10471976f));

        rightLowerMid.addOrReplaceChild("right_lower_mid_f3",
                CubeListBuilder.create().texOffs(211, 36)
                        .addBox(0.0f, -2.625f, 0.0f, 20.25f, 5.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(4.8857f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.2443461f));

        rightLowerMid.addOrReplaceChild("right_lower_mid_f4",
                CubeListBuilder.create().texOffs(233, 36)
                        .addBox(0.0f, -2.5f, 0.0f, 19.25f, 5.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(6.5143f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.05235988f));

        // f5 reads (0, 44), the last row of the sheet, like its left twin. Both sides rely on that
        // row ending near v 49, inside the 128 height.
        rightLowerMid.addOrReplaceChild("right_lower_mid_f5",
                CubeListBuilder.create().texOffs(0, 44)
                        .addBox(0.0f, -2.5f, 0.0f, 18.25f, 5.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(8.1429f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.34906584f));

        rightLowerMid.addOrReplaceChild("right_lower_mid_f6",
                CubeListBuilder.create().texOffs(20, 44)
                        .addBox(0.0f, -2.375f, 0.0f, 17.0f, 4.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(9.7714f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.15707964f));

        rightLowerMid.addOrReplaceChild("right_lower_mid_f7",
                CubeListBuilder.create().texOffs(38, 44)
                        .addBox(0.0f, -2.25f, 0.0f, 16.0f, 4.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(11.4f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.17453292f));

        // --- Lower tip → right_lower_tip ---
        PartDefinition rightLowerTip = rightLowerMid.addOrReplaceChild("right_lower_tip",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(11.4f, 0.0f, 0.0f, 0.0f, 0.0f, -0.05235988f));

        // The right lower tip repeats the -3 degree bend, -6 in total, and the 32-long f0, giving
        // the same 54.8 reach before bending.
        rightLowerTip.addOrReplaceChild("right_lower_tip_f0",
                CubeListBuilder.create().texOffs(55, 44)
                        .addBox(0.0f, -2.25f, 0.0f, 32.0f, 4.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, 0.0f));

        rightLowerTip.addOrReplaceChild("right_lower_tip_f1",
                CubeListBuilder.create().texOffs(88, 44)
                        .addBox(0.0f, -2.125f, 0.0f, 29.5f, 4.25f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(1.2667f, 0.0f, 0.0f, 0.0f, 0.02617994f, 0.05235988f));

        rightLowerTip.addOrReplaceChild("right_lower_tip_f2",
                CubeListBuilder.create().texOffs(119, 44)
                        .addBox(0.0f, -2.0f, 0.0f, 27.0f, 4.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(2.5333f, 0.0f, 0.0f, 0.06981317f, -0.02617994f, -0.05235988f));

        rightLowerTip.addOrReplaceChild("right_lower_tip_f3",
                CubeListBuilder.create().texOffs(147, 44)
                        .addBox(0.0f, -2.0f, 0.0f, 24.75f, 4.0f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(3.8f, 0.0f, 0.0f, -0.06981317f, 0.02617994f, 0.12217305f));

        rightLowerTip.addOrReplaceChild("right_lower_tip_f4",
                CubeListBuilder.create().texOffs(173, 44)
                        .addBox(0.0f, -1.875f, 0.0f, 22.25f, 3.75f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(5.0667f, 0.0f, 0.0f, 0.0f, -0.02617994f, 0.02617994f));

        rightLowerTip.addOrReplaceChild("right_lower_tip_f5",
                CubeListBuilder.create().texOffs(197, 44)
                        .addBox(0.0f, -1.75f, 0.0f, 20.0f, 3.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(6.3333f, 0.0f, 0.0f, 0.06981317f, 0.02617994f, 0.17453292f));

        // f6 is the last part built. At 7.6 along the tip pivot it mirrors the left's closing
        // feather, with the same -5 degree tilt and (218, 44) offset.
        rightLowerTip.addOrReplaceChild("right_lower_tip_f6",
                CubeListBuilder.create().texOffs(218, 44)
                        .addBox(0.0f, -1.75f, 0.0f, 17.5f, 3.5f, 0.0f,
                                CubeDeformation.NONE, 1.0f, 1.0f),
                PartPose.offsetAndRotation(7.6f, 0.0f, 0.0f, -0.06981317f, -0.02617994f, -0.08726646f));
    }
}
