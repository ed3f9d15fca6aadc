/*
 * Draws the third Kazekage puppet with a humanoid model whose layer is built in code rather than
 * fetched from the context. createLayer extends the stock humanoid mesh with a jaw, hair and a
 * spiked collar. On each animation pass, KazekageModel opens the jaw while the mouth flag is set
 * and tilts the arm on the entity's main side. Every draw scales the whole model to 15/16.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.quavivel.entity.EntityPuppet3rdKazekage;

public class RenderPuppet3rdKazekage extends MobRenderer<EntityPuppet3rdKazekage.EntityCustom, RenderPuppet3rdKazekage.KazekageModel> {


	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/puppet_3rdkazekage.png");


	public RenderPuppet3rdKazekage(EntityRendererProvider.Context context) {
		// The layer is built and baked again for each renderer instance; 0.5 is the shadow radius
		// MobRenderer takes.
		super(context, new KazekageModel(createLayer().m_171564_()), 0.5F);
	}


	@Override
	protected void m_7546_(EntityPuppet3rdKazekage.EntityCustom entity, PoseStack mat, float partialTickTime)
	{
		// 15/16 on every axis, so a part 32 units tall draws 30 tall.
		mat.m_85841_(0.9375F, 0.9375F, 0.9375F);
	}

	@Override
	public ResourceLocation m_5478_(EntityPuppet3rdKazekage.EntityCustom entity) {
		return TEXTURE;
	}


	private static LayerDefinition createLayer()
	{
		// Starting from the stock humanoid mesh means the head, hat and body parts fetched below
		// already exist.
		MeshDefinition meshdef = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
		PartDefinition partdef = meshdef.m_171576_();
		PartDefinition part;


        part = partdef.m_171597_("head");
        // The jaw hangs from the head so it turns with it, and its name must match the lookup in
        // KazekageModel.
        part.m_171599_("jaw", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-3.0F, -1.0F, -5.4F, 6.0F, 2.0F, 3.0F), PartPose.m_171419_(0.0F, -1.0F, 0.0F));

		part = partdef.m_171597_("hat");
		// part now points at nice_hair, so hair_back below becomes its child rather than the
		// hat's.
		part = part.m_171599_("nice_hair", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171488_(-4.5F, -8.5F, -4.5F, 9.0F, 4.0F, 9.0F, new CubeDeformation(0.25F)), PartPose.f_171404_);
		part.m_171599_("hair_back", CubeListBuilder.m_171558_().m_171514_(0, 48).m_171488_(-4.0F, -4.0F, 3.2F, 8.0F, 9.0F, 2.0F, new CubeDeformation(0.15F)), PartPose.m_171430_(0.25F, 0.0F, 0.0F));

        part = partdef.m_171597_("body");

		// part becomes the collar in the same way, so the eight spikes are attached to it.
		part = part.m_171599_("collar", CubeListBuilder.m_171558_().m_171514_(16, 32).m_171488_(-5.0F, -1.0F, -3.0F, 10.0F, 4.0F, 6.0F, new CubeDeformation(0.2F)), PartPose.f_171404_);

		// spikes spaced evenly around the collar
		for (int i = 0; i < 8; ++i)
		{
			// The yaw steps by 2π/8: i = 0 gives 0, i = 2 gives π/2 and i = 7 gives 7π/4, so the
			// spikes sit 45 degrees apart and the next step would land back on i = 0.
			float yaw = i * 3.1415927F * 2F / 8F;
	        // Each spike gets its own name, collar_0 to collar_7, and the same 0.35 tilt, so only
	        // the yaw differs between them.
	        part.m_171599_("collar_" + i, CubeListBuilder.m_171558_().m_171514_(40, 32).m_171481_(-0.5F, -2.0F, -4.2F, 1.0F, 4.0F, 3.0F), PartPose.m_171430_(0.0F, yaw, 0.35F));
		}


        // 64 by 64 is the texture size that the UV offsets above are laid out in.
        return LayerDefinition.m_171565_(meshdef, 64, 64);
	}


	/**
	 * A humanoid model that also keeps a handle on the jaw part added by createLayer.
	 */
	static class KazekageModel extends HumanoidModel<EntityPuppet3rdKazekage.EntityCustom>
	{

        /**
         * Field initializers run after super(root) has returned, so the inherited part read here
         * is already set; the name must match the one createLayer uses.
         */
        private final ModelPart jaw = f_102808_.m_171324_("jaw");


		KazekageModel(ModelPart root)
		{
			super(root);
		}


		@Override
		public void m_6973_(EntityPuppet3rdKazekage.EntityCustom entity, float limbSwing, float limbSwingAmount, float age, float yaw, float pitch)
		{
			super.m_6973_(entity, limbSwing, limbSwingAmount, age, yaw, pitch);

			this.f_102809_.m_104315_(this.f_102808_);

			// The open angle is 0.45 radians, about 26 degrees, and the value is written on every
			// pass, so the jaw closes again once isMouthOpen turns false.
			this.jaw.f_104203_ = entity.isMouthOpen() ? 0.45F : 0.0F;

			// Any value other than RIGHT takes the else branch and tilts the other arm.
			if (entity.m_5737_() == HumanoidArm.RIGHT)
			{
				// This subtracts from the angle the parent call has just set, so for example 0.1
				// becomes -0.25.
				this.f_102811_.f_104203_ -= 0.35F;
			}
			else
			{
				this.f_102812_.f_104203_ -= 0.35F;
			}
		}

	}

}
