/*
 * Builds a chain of up to 640 stacked, twisted links ending in a four-quad tip, and draws only as
 * many links as addLinks last asked for. createBodyLayer lays out every link in advance; the
 * constructor looks them all up, then calls addLinks(1) so a new model starts with one link shown
 * and the tip just past it. Rendering draws the chain part, which carries the links and tip as
 * children.
 */
package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class ModelSealingChain extends ModelBeam {
	public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "sealing_chain"), "main");
	/**
	 * Both createBodyLayer and the constructor loop up to this count, so the layer and the lookup
	 * always agree on how many links exist.
	 */
	private static final int LINK_COUNT = 640;
	private final ModelPart chain;
	private final ModelPart[] link = new ModelPart[LINK_COUNT];
	private final ModelPart tip;

	public ModelSealingChain(ModelPart root) {
		super(root);
		this.chain = root.m_171324_("chain");
		for (int i = 0; i < link.length; i++) {
			link[i] = chain.m_171324_("link" + i);
		}
		this.tip = chain.m_171324_("tip");
		// Sets the starting state explicitly: only link0 shown and the tip at y 2.5, which matches
		// the tip's pose in the layer.
		addLinks(1);
	}

	public void addLinks(int number) {
		// Out-of-range counts are clamped rather than rejected: 0 becomes 1 and 1000 becomes 640.
		number = Mth.m_14045_(number, 1, link.length);
		// Every link is visited on each call, so links shown by an earlier, longer call are hidden
		// again.
		for (int i = 0; i < link.length; i++) {
			link[i].f_104207_ = i < number;
		}
		// Links are 2.5 units apart, so with number 4 the visible links start at y 0 to 7.5 and
		// the tip moves to y 10, one step past the last one.
		tip.m_104227_(0, number * 2.5f, 0);
	}

	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.m_171576_();
		// Empty part with no cubes at the origin; m_7695_ here draws only chain, never this part.
		partdefinition.m_171599_("bone", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		PartDefinition chain = partdefinition.m_171599_("chain", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		for (int i = 0; i < LINK_COUNT; i++) {
			// Link i sits 2.5*i units along y and is yawed i*π*0.4722222 rad, about 85 degrees per
			// link, so neighbours cross near right angles; link 2 is at y 5 with yaw about 2.967
			// rad. Each link pairs a plain 1x3x2 box with a copy inflated by 0.2 on another
			// texture offset.
			chain.m_171599_("link" + i,
					CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-0.5F, 0.0F, -1.0F, 1.0F, 3.0F, 2.0F, CubeDeformation.f_171458_).m_171514_(8, 2)
							.m_171488_(-0.5F, 0.0F, -1.0F, 1.0F, 3.0F, 2.0F, new CubeDeformation(0.2F)),
					PartPose.m_171423_(0.0F, i * 2.5f, 0.0F, 0.0f, (float) (i * Math.PI * 0.4722222), 0.0F));
		}
		// The tip is yawed -0.7854 rad (-45 degrees); its four flat quads form crossed pairs at y
		// 2 and y 3 inside it, one of each pair turned 45 degrees about z and the other about x.
		PartDefinition tip = chain.m_171599_("tip", CubeListBuilder.m_171558_(), PartPose.m_171423_(0.0F, 2.5F, 0.0F, 0.0F, -0.7854F, 0.0F));
		tip.m_171599_("tip_a",
				CubeListBuilder.m_171558_().m_171514_(1, 10).m_171488_(-1.0F, -1F, 0.0F, 2.0F, 2.0F, 0.0F, CubeDeformation.f_171458_).m_171514_(12, 2)
						.m_171488_(-1.0F, -1F, 0.0F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.2F)),
				PartPose.m_171423_(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 0.7854F));
		tip.m_171599_("tip_b",
				CubeListBuilder.m_171558_().m_171514_(2, 8).m_171488_(0.0F, -1.0F, -1.0F, 0.0F, 2.0F, 2.0F, CubeDeformation.f_171458_).m_171514_(12, 2)
						.m_171488_(0.0F, -1.0F, -1.0F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.2F)),
				PartPose.m_171423_(0.0F, 2.0F, 0.0F, -0.7854F, 0.0F, 0.0F));
		tip.m_171599_("tip_c",
				CubeListBuilder.m_171558_().m_171514_(1, 10).m_171488_(-1.0F, -1F, 0.0F, 2.0F, 2.0F, 0.0F, CubeDeformation.f_171458_).m_171514_(12, 2)
						.m_171488_(-1.0F, -1F, 0.0F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.2F)),
				PartPose.m_171423_(0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 0.7854F));
		tip.m_171599_("tip_d",
				CubeListBuilder.m_171558_().m_171514_(2, 8).m_171488_(0.0F, -1.0F, -1.0F, 0.0F, 2.0F, 2.0F, CubeDeformation.f_171458_).m_171514_(12, 2)
						.m_171488_(0.0F, -1.0F, -1.0F, 0.0F, 2.0F, 2.0F, new CubeDeformation(0.2F)),
				PartPose.m_171423_(0.0F, 3.0F, 0.0F, -0.7854F, 0.0F, 0.0F));
		return LayerDefinition.m_171565_(meshdefinition, 16, 16);
	}

	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int i, int j, float r, float g, float b, float a) {
		// Drawing only chain covers the links and tip as its children; links hidden by addLinks
		// are left out, and the tip appears wherever addLinks last placed it.
		chain.m_104306_(poseStack, vertexConsumer, i, j, r, g, b, a);
	}
}
