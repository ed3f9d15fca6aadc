package com.sysalix.voidscythe.v6.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * Piercing Ox: a broad, low-headed bull with forward-pointing horns for its charge. Seven top-
 * level parts: Head (with its horns as children), Body, four legs and Tail; the constructor, the
 * render method and the animation method all use this same set.
 */
public class ModelPiercing_Ox extends QuadrupedBoxModel {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
			new ResourceLocation("voidscythe", "model_piercing_ox"), "main");

	public ModelPiercing_Ox(ModelPart root) {
		super(root);
	}

	/**
	 * Entity-model units, y growing downward with the ground at y = 24. Each leg hangs from its
	 * pivot down to the ground; the left legs mirror the right ones in x.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.m_171576_();

		// The 10 x 9 x 8 head needs 36 x 17 of texture from (0, 0), so the horns start at u 36 and
		// the body at v 17.
		PartDefinition Head = partdefinition.m_171599_("Head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-5.0F, -4.0F, -8.0F, 10.0F, 9.0F, 8.0F), PartPose.m_171419_(0.0F, 6.0F, -12.0F));
		// Horn children with a zero pose follow the head; each sticks out 5 units from one side of
		// the 10-wide head.
		Head.m_171599_("right_horn", CubeListBuilder.m_171558_().m_171514_(36, 0).m_171481_(-10.0F, -4.0F, -7.0F, 5.0F, 2.0F, 2.0F), PartPose.f_171404_);
		Head.m_171599_("left_horn", CubeListBuilder.m_171558_().m_171514_(36, 0).m_171481_(5.0F, -4.0F, -7.0F, 5.0F, 2.0F, 2.0F), PartPose.f_171404_);
		// The body spans y 2 to 15, and the legs start at 14, one unit inside it.
		partdefinition.m_171599_("Body", CubeListBuilder.m_171558_().m_171514_(0, 17).m_171481_(-7.0F, -6.0F, -13.0F, 14.0F, 13.0F, 26.0F), PartPose.m_171419_(0.0F, 8.0F, 1.0F));
		// A pivot at 14 plus a 10-tall leg ends at the ground, 24. The right legs mirror the
		// shared leg texture.
		partdefinition.m_171599_("RL_F", CubeListBuilder.m_171558_().m_171514_(80, 0).m_171480_().m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 10.0F, 4.0F), PartPose.m_171419_(-4.5F, 14.0F, -8.0F));
		partdefinition.m_171599_("LL_F", CubeListBuilder.m_171558_().m_171514_(80, 0).m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 10.0F, 4.0F), PartPose.m_171419_(4.5F, 14.0F, -8.0F));
		partdefinition.m_171599_("RL_B", CubeListBuilder.m_171558_().m_171514_(80, 0).m_171480_().m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 10.0F, 4.0F), PartPose.m_171419_(-4.5F, 14.0F, 10.0F));
		partdefinition.m_171599_("LL_B", CubeListBuilder.m_171558_().m_171514_(80, 0).m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 10.0F, 4.0F), PartPose.m_171419_(4.5F, 14.0F, 10.0F));
		// The tail's texture at (80, 14) starts just under the legs' 16 x 14 block. It is tilted
		// 0.2618 rad, about 15 degrees.
		partdefinition.m_171599_("Tail", CubeListBuilder.m_171558_().m_171514_(80, 14).m_171481_(-0.5F, 0.0F, 0.0F, 1.0F, 10.0F, 1.0F), PartPose.m_171423_(0.0F, 3.0F, 14.0F, 0.2618F, 0.0F, 0.0F));
		// The texture is 128 wide because the body alone takes 2 * (14 + 26) = 80 of its width.
		return LayerDefinition.m_171565_(meshdefinition, 128, 64);
	}
}
