/*
 * Draws the hundred puppet with one of three textures and a matching hairstyle, both chosen by the
 * entity's style value, and scales it per entity. createLayer adds a jaw, three alternative hair
 * parts and a spiked collar to the stock humanoid mesh. HundredModel looks those parts up by name.
 * On each animation pass it shows only the hair for the current style and opens the jaw while
 * f_20911_ is set.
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
import net.minecraft.util.Mth;
import net.quavivel.entity.EntityPuppetHundred;

public class RenderPuppetHundred extends MobRenderer<EntityPuppetHundred.EntityCustom, RenderPuppetHundred.HundredModel> {


	/**
	 * Indexed by style, so the order must stay in step with hair0, hair1 and hair2 in
	 * HundredModel.
	 */
	private static final ResourceLocation[] TEXTURES = new ResourceLocation[]
	{
		new ResourceLocation("quavivel", "textures/puppet_hundred1.png"),
		new ResourceLocation("quavivel", "textures/puppet_hundred2.png"),
		new ResourceLocation("quavivel", "textures/puppet_hundred3.png"),
	};


	public RenderPuppetHundred(EntityRendererProvider.Context context) {
		// The layer is baked from createLayer for each renderer instance; 0.5 is the shadow
		// radius.
		super(context, new HundredModel(createLayer().m_171564_()), 0.5F);
	}


	@Override
	protected void m_7546_(EntityPuppetHundred.EntityCustom entity, PoseStack mat, float partialTickTime)
	{
		// Read again on every draw, so a change to the entity's scale shows on the next frame; for
		// example, 1.5 makes a part 32 units tall draw 48 tall.
		float scale = entity.getEntityScale();
		mat.m_85841_(scale, scale, scale);
	}

	@Override
	public ResourceLocation m_5478_(EntityPuppetHundred.EntityCustom entity) {
		// Clamping style into 0..2 keeps any value a valid index: -1 gives the first texture and 5
		// gives the last.
		return TEXTURES[Mth.m_14045_(entity.style, 0, TEXTURES.length - 1)];
	}


	private static LayerDefinition createLayer()
	{
		MeshDefinition meshdef = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
		PartDefinition partdef = meshdef.m_171576_();
		PartDefinition part;

        part = partdef.m_171597_("head");
        // Named jaw to match the lookup in HundredModel, and attached to the head so it turns with
        // it.
        part.m_171599_("jaw", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-3.0F, -1.0F, -5.3F, 6.0F, 2.0F, 3.0F), PartPose.m_171419_(0.0F, -1.0F, 0.0F));

		part = partdef.m_171597_("hat");
		// The chained call adds tails to the part returned by hair0's creation, so tails hangs
		// from hair0 and not from the hat.
		part.m_171599_("hair0", CubeListBuilder.m_171558_().m_171514_(32, 0).m_171488_(-4.0F, -8.0F, -5.0F, 8.0F, 5.0F, 10.0F, new CubeDeformation(0.25F)), PartPose.f_171404_).
			m_171599_("tails", CubeListBuilder.m_171558_().m_171514_(0, 48).m_171481_(-3.5F, -2.0F, 3.0F, 7.0F, 10.0F, 2.0F), PartPose.m_171430_(0.25F, 0.0F, 0.0F));

		// hair1 and hair2 go straight onto the hat beside hair0, so their names must stay distinct
		// from each other and from hair0.
		partdef.m_171597_("hat").m_171599_("hair1", CubeListBuilder.m_171558_().m_171514_(32, 16).m_171488_(-5.0F, -8.5F, -4.5F, 10.0F, 4.0F, 9.0F, new CubeDeformation(0.15F)), PartPose.f_171404_);
		partdef.m_171597_("hat").m_171599_("hair2", CubeListBuilder.m_171558_().m_171514_(32, 30).m_171488_(-3.5F, -9.0F, -3.5F, 7.0F, 7.0F, 7.0F, new CubeDeformation(0.3F)), PartPose.f_171404_);

        part = partdef.m_171597_("body");

		// part becomes the collar, so the spikes below are attached to it.
		part = part.m_171599_("collar", CubeListBuilder.m_171558_().m_171514_(16, 32).m_171488_(-4.5F, -1.0F, -2.8F, 9.0F, 3.0F, 6.0F, new CubeDeformation(0.15F)), PartPose.f_171404_);

		// spikes spaced evenly around the collar
		for (int i = 0; i < 8; ++i)
		{
			// The yaw steps by 2π/8: i = 1 gives π/4 and i = 4 gives π, so the eight spikes sit 45
			// degrees apart around the collar.
			float yaw = i * 3.1415927F * 2F / 8F;
	        // Each spike is named collar_0 to collar_7 and shares the same 0.25 tilt, so only its
	        // yaw differs.
	        part.m_171599_("collar_" + i, CubeListBuilder.m_171558_().m_171514_(46, 44).m_171481_(-0.5F, -1.5F, -4.0F, 1.0F, 3.0F, 3.0F), PartPose.m_171430_(0.0F, yaw, 0.25F));
		}


        // 64 by 64 is the texture size that the UV offsets above assume.
        return LayerDefinition.m_171565_(meshdef, 64, 64);
	}


	/**
	 * A humanoid model that keeps handles on the jaw and the three hair parts added by
	 * createLayer.
	 */
	static class HundredModel extends HumanoidModel<EntityPuppetHundred.EntityCustom>
	{

        /**
         * Field initializers run after super(root) has returned, so the inherited parts are set
         * here; each name must match the one createLayer uses.
         */
        private final ModelPart jaw = f_102808_.m_171324_("jaw");

        /**
         * hair0 through hair2 are looked up under the hat part, where createLayer attached them.
         */
        private final ModelPart hair0 = f_102809_.m_171324_("hair0");
        private final ModelPart hair1 = f_102809_.m_171324_("hair1");
        private final ModelPart hair2 = f_102809_.m_171324_("hair2");


		HundredModel(ModelPart root)
		{
			super(root);
		}


		@Override
		public void m_6973_(EntityPuppetHundred.EntityCustom entity, float limbSwing, float limbSwingAmount, float age, float yaw, float pitch)
		{
			super.m_6973_(entity, limbSwing, limbSwingAmount, age, yaw, pitch);

			this.f_102809_.m_104315_(this.f_102808_);

			// only the hair matching the entity's style is shown
			this.hair0.f_104207_ = entity.style == 0;
			// For style 0, 1 or 2 exactly one hair is visible; any other style, such as 3, hides
			// all three while the texture lookup still clamps to the last texture.
			this.hair1.f_104207_ = entity.style == 1;
			this.hair2.f_104207_ = entity.style == 2;

			// The jaw angle is written on every pass, so it drops back to 0 as soon as f_20911_
			// clears; when open it is 0.35 radians, about 20 degrees.
			this.jaw.f_104203_ = entity.f_20911_ ? 0.35F : 0.0F;
		}

	}

}
