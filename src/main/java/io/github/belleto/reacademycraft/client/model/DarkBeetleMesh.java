/*
 * Builds the beetle's layer definition as a tree of empty parts. Each offset and rotation is
 * relative to the part's parent, so a rotation carries down to everything beneath it. Under body
 * hang the abdomen, both wing pairs, a horn chain running from head to muzzle, a rear horn, and
 * six legs of four parts each. Right-side parts mirror the left ones by negating the x offset and
 * the y and z rotations. Rotations are in radians, and DEG converts the degree literals.
 */
package io.github.belleto.reacademycraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Programmatic part hierarchy for the dark beetle on a {@code 16×16} texture.
 *
 * <p>The parts carry no cubes; they only define pivots and rotations under a single
 * {@code root} part.</p>
 */
public final class DarkBeetleMesh {

	/**
	 * Degrees-to-radians factor (pi / 180); for example, 70.0f * DEG gives about 1.2217 radians.
	 */
	private static final float DEG = 0.017453292F;

	/**
	 * The private constructor keeps this a static holder with no instances.
	 */
	private DarkBeetleMesh() {
	}

	/**
	 * Each call builds a fresh mesh, so callers never share mutable part definitions.
	 */
	public static LayerDefinition create() {
		MeshDefinition mesh = new MeshDefinition();
		// The root pivot sits at y 21.0323, and body lifts 10.0645 above it, so the body pivot
		// ends at 21.0323 - 10.0645 = 10.9678 in the root's parent space.
		PartDefinition root = mesh.getRoot()
				.addOrReplaceChild(
						"root",
						CubeListBuilder.create(),
						PartPose.offsetAndRotation(0.0F, 21.0323F, -5.871F, 0.0F, 0.0F, 0.0F));

		PartDefinition body = root.addOrReplaceChild(
				"body",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(0.0F, -10.0645F, 0.0F, 0.0F, 0.0F, 0.0F));
		body.addOrReplaceChild(
				"abdomen",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(0.0F, 0.0F, 2.3226F, 0.0F, 0.0F, 0.0F));
		// The two elytra share their y and z offsets and differ only in the sign of x, sitting
		// 0.2323 either side of the centre line.
		body.addOrReplaceChild(
				"elytron_left",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(0.2323F, -5.4194F, 2.3226F, 0.0F, 0.0F, 0.0F));
		body.addOrReplaceChild(
				"elytron_right",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(-0.2323F, -5.4194F, 2.3226F, 0.0F, 0.0F, 0.0F));
		body.addOrReplaceChild(
				"flight_wing_left",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(0.7742F, -4.6452F, 4.6452F, 0.0F, 0.0F, 0.0F));
		body.addOrReplaceChild(
				"flight_wing_right",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(-0.7742F, -4.6452F, 4.6452F, 0.0F, 0.0F, 0.0F));

		// The horn chain nests each segment inside the previous one.
		body.addOrReplaceChild(
				"head",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(0.0F, 0.7742F, -9.2903F, 0.0F, 0.0F, 0.0F))
				.addOrReplaceChild(
						"horn_main",
						CubeListBuilder.create(),
						PartPose.offsetAndRotation(0.0F, -1.5484F, -5.4194F, -0.7330383F, 0.0F, 0.0F))
				.addOrReplaceChild(
						"horn_main_mid",
						CubeListBuilder.create(),
						PartPose.offsetAndRotation(0.0F, 0.0F, -7.8503F, 0.0F, 0.0F, 0.0F))
				.addOrReplaceChild(
						"horn_main_end",
						CubeListBuilder.create(),
						PartPose.offsetAndRotation(0.0F, 0.0F, -8.4542F, 0.0F, 0.0F, 0.0F))
				.addOrReplaceChild(
						"horn_plate",
						CubeListBuilder.create(),
						PartPose.offsetAndRotation(0.0F, 1.8116F, -0.6039F, -0.6981317F, 0.0F, 0.0F))
				.addOrReplaceChild(
						"muzzle",
						CubeListBuilder.create(),
						PartPose.offsetAndRotation(0.0F, 2.5665F, -8.0617F, 0.0F, 0.0F, 0.0F));

		// root.getChild("body") returns the body part built above. So horn_rear hangs off body
		// rather than off the horn chain, and the horn rotations do not affect it. Reusing a name
		// already present under body would replace that child.
		root.getChild("body").addOrReplaceChild(
				"horn_rear",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(0.0F, -7.8968F, -6.1935F, 0.0F, 0.0F, 0.0F));

		// Each leg is a chain of four parts whose z rotations add up along it. On the left, the
		// tarsus ends at -15 + 70 - 40 = 15 degrees relative to the leg part. Along the parent's x
		// axis, the femur sits 2.3226 out, the tibia 7.7419 further, and the tarsus 10.0645
		// further still.
		PartDefinition legFL = root.getChild("body").addOrReplaceChild(
				"leg_front_left",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(7.7419F, 3.0968F, -6.1935F, 0.0F, 0.7330383F, 0.0F));
		PartDefinition legFLfemur = legFL.addOrReplaceChild(
				"leg_front_left_femur",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(2.3226F, 0.0F, 0.0F, 0.0F, 0.0F, -15.0f * DEG));
		PartDefinition legFLTibia = legFLfemur.addOrReplaceChild(
				"leg_front_left_tibia",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(7.7419F, 0.0F, 0.0F, 0.0F, 0.0F, 70.0f * DEG));
		legFLTibia.addOrReplaceChild(
				"leg_front_left_tarsus",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(10.0645F, 0.0F, 0.0F, 0.0F, 0.0F, -40.0f * DEG));

		// The leg-part yaw fans the legs out: 0.10471976 is 6 degrees for the middle pair, against
		// 42 degrees (0.7330383) at the front and -34 degrees (-0.5934119) at the rear.
		PartDefinition legML = root.getChild("body").addOrReplaceChild(
				"leg_middle_left",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(7.7419F, 3.0968F, 3.0968F, 0.0F, 0.10471976F, 0.0F));
		PartDefinition legMLfemur = legML.addOrReplaceChild(
				"leg_middle_left_femur",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(2.3226F, 0.0F, 0.0F, 0.0F, 0.0F, -15.0f * DEG));
		PartDefinition legMLTibia = legMLfemur.addOrReplaceChild(
				"leg_middle_left_tibia",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(7.7419F, 0.0F, 0.0F, 0.0F, 0.0F, 70.0f * DEG));
		legMLTibia.addOrReplaceChild(
				"leg_middle_left_tarsus",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(10.0645F, 0.0F, 0.0F, 0.0F, 0.0F, -40.0f * DEG));

		PartDefinition legRL = root.getChild("body").addOrReplaceChild(
				"leg_rear_left",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(7.7419F, 3.0968F, 13.1613F, 0.0F, -0.5934119F, 0.0F));
		PartDefinition legRLfemur = legRL.addOrReplaceChild(
				"leg_rear_left_femur",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(2.3226F, 0.0F, 0.0F, 0.0F, 0.0F, -15.0f * DEG));
		PartDefinition legRLTibia = legRLfemur.addOrReplaceChild(
				"leg_rear_left_tibia",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(7.7419F, 0.0F, 0.0F, 0.0F, 0.0F, 70.0f * DEG));
		legRLTibia.addOrReplaceChild(
				"leg_rear_left_tarsus",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(10.0645F, 0.0F, 0.0F, 0.0F, 0.0F, -40.0f * DEG));

		// The right legs mirror the left: x offsets, yaw and every z rotation change sign, so the
		// right tarsus ends at -15 degrees relative to its leg part.
		PartDefinition legFR = root.getChild("body").addOrReplaceChild(
				"leg_front_right",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(-7.7419F, 3.0968F, -6.1935F, 0.0F, -0.7330383F, 0.0F));
		PartDefinition legFRfemur = legFR.addOrReplaceChild(
				"leg_front_right_femur",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(-2.3226F, 0.0F, 0.0F, 0.0F, 0.0F, 15.0f * DEG));
		PartDefinition legFRTibia = legFRfemur.addOrReplaceChild(
				"leg_front_right_tibia",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(-7.7419F, 0.0F, 0.0F, 0.0F, 0.0F, -70.0f * DEG));
		legFRTibia.addOrReplaceChild(
				"leg_front_right_tarsus",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(-10.0645F, 0.0F, 0.0F, 0.0F, 0.0F, 40.0f * DEG));

		PartDefinition legMR = root.getChild("body").addOrReplaceChild(
				"leg_middle_right",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(-7.7419F, 3.0968F, 3.0968F, 0.0F, -0.10471976F, 0.0F));
		PartDefinition legMRfemur = legMR.addOrReplaceChild(
				"leg_middle_right_femur",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(-2.3226F, 0.0F, 0.0F, 0.0F, 0.0F, 15.0f * DEG));
		PartDefinition legMRTibia = legMRfemur.addOrReplaceChild(
				"leg_middle_right_tibia",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(-7.7419F, 0.0F, 0.0F, 0.0F, 0.0F, -70.0f * DEG));
		legMRTibia.addOrReplaceChild(
				"leg_middle_right_tarsus",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(-10.0645F, 0.0F, 0.0F, 0.0F, 0.0F, 40.0f * DEG));

		PartDefinition legRR = root.getChild("body").addOrReplaceChild(
				"leg_rear_right",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(-7.7419F, 3.0968F, 13.1613F, 0.0F, 0.5934119F, 0.0F));
		PartDefinition legRRfemur = legRR.addOrReplaceChild(
				"leg_rear_right_femur",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(-2.3226F, 0.0F, 0.0F, 0.0F, 0.0F, 15.0f * DEG));
		PartDefinition legRRTibia = legRRfemur.addOrReplaceChild(
				"leg_rear_right_tibia",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(-7.7419F, 0.0F, 0.0F, 0.0F, 0.0F, -70.0f * DEG));
		legRRTibia.addOrReplaceChild(
				"leg_rear_right_tarsus",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(-10.0645F, 0.0F, 0.0F, 0.0F, 0.0F, 40.0f * DEG));

		// The texture is 16 wide and 16 high; since no cubes are defined, nothing in this mesh is
		// mapped to it.
		return LayerDefinition.create(mesh, 16, 16);
	}
}
