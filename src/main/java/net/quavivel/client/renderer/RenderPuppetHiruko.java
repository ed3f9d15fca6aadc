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
import net.quavivel.entity.EntityPuppetHiruko;

/**
 * Hiruko, Sasori's armour puppet: a hunched humanoid under a cloak with a jointed scorpion tail on
 * its back. The tail curls forward over the body while it blocks, and the left arm lifts when the
 * puppet raises it to fire.
 */
public class RenderPuppetHiruko extends MobRenderer<EntityPuppetHiruko.EntityCustom, RenderPuppetHiruko.HirukoModel> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/puppet_hiruko.png");

	public RenderPuppetHiruko(EntityRendererProvider.Context context) {
		// Like the other puppets, the layer is built in code rather than loaded from a registered
		// layer location.
		super(context, new HirukoModel(createLayer().m_171564_()), 0.7F);
	}

	@Override
	protected void m_7546_(EntityPuppetHiruko.EntityCustom entity, PoseStack mat, float partialTickTime) {
		// The puppet is a little larger than a player, matching its 1.2 by 1.6 hitbox.
		mat.m_85841_(1.2F, 1.2F, 1.2F);
	}

	@Override
	public ResourceLocation m_5478_(EntityPuppetHiruko.EntityCustom entity) {
		return TEXTURE;
	}

	private static LayerDefinition createLayer() {
		MeshDefinition meshdef = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
		PartDefinition partdef = meshdef.m_171576_();
		PartDefinition body = partdef.m_171597_("body");
		body.m_171599_("cloak", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171488_(-6.0F, -1.0F, -4.0F, 12.0F, 16.0F, 8.0F, new CubeDeformation(0.25F)), PartPose.f_171404_);
		// Three tail segments, each hanging from the one before so the tail bends as a chain.
		PartDefinition tail = body.m_171599_("tail0", CubeListBuilder.m_171558_().m_171514_(40, 32).m_171481_(-1.0F, -8.0F, -1.0F, 2.0F, 8.0F, 2.0F), PartPose.m_171423_(0.0F, 10.0F, 4.0F, -0.6F, 0.0F, 0.0F));
		// The pivot at y -8 is the top end of the parent's cube, which spans -8 to 0. So each
		// joint sits at the tip of the segment before it.
		tail = tail.m_171599_("tail1", CubeListBuilder.m_171558_().m_171514_(40, 32).m_171481_(-1.0F, -8.0F, -1.0F, 2.0F, 8.0F, 2.0F), PartPose.m_171423_(0.0F, -8.0F, 0.0F, -0.6F, 0.0F, 0.0F));
		tail.m_171599_("tail2", CubeListBuilder.m_171558_().m_171514_(48, 32).m_171481_(-1.5F, -6.0F, -1.5F, 3.0F, 6.0F, 3.0F), PartPose.m_171423_(0.0F, -8.0F, 0.0F, -0.6F, 0.0F, 0.0F));
		// The 64 by 64 size sets the UV scale that the texture offsets at rows 32 and 48 rely on.
		return LayerDefinition.m_171565_(meshdef, 64, 64);
	}

	static class HirukoModel extends HumanoidModel<EntityPuppetHiruko.EntityCustom> {
		/**
		 * Field initialisers run only after super(root) returns, so f_102810_ is already set here.
		 * The child names must match the ones given in createLayer.
		 */
		private final ModelPart tail0 = f_102810_.m_171324_("tail0");
		private final ModelPart tail1 = tail0.m_171324_("tail1");
		private final ModelPart tail2 = tail1.m_171324_("tail2");

		HirukoModel(ModelPart root) {
			super(root);
		}

		@Override
		public void m_6973_(EntityPuppetHiruko.EntityCustom entity, float limbSwing, float limbSwingAmount, float age, float yaw, float pitch) {
			super.m_6973_(entity, limbSwing, limbSwingAmount, age, yaw, pitch);
			// Runs after super, so it copies the pose super has just computed for this frame.
			this.f_102809_.m_104315_(this.f_102808_);
			// Hunched forward; the head stays level with the look direction.
			this.f_102810_.f_104203_ = 0.5F;
			// The tail sways a little while idle; blocking bends every joint forward over the
			// back. Set outright each frame, so releasing the block straightens it again.
			float sway = Mth.m_14031_(age * 0.1F) * 0.1F;
			// The rest bend of -0.6 radians matches the pose in createLayer. The sway is at most
			// 0.1 radians, with a period of about 63 ticks (2π / 0.1), and it is added to tail0
			// but taken from tail2.
			float bend = entity.isTailBlocking() ? -1.2F : -0.6F;
			this.tail0.f_104203_ = bend + sway;
			this.tail1.f_104203_ = bend;
			this.tail2.f_104203_ = bend - sway;
			if (entity.isLeftArmRaised()) {
				// -1.5708 radians is -90 degrees.
				this.f_102812_.f_104203_ = -1.5708F;
			}
		}
	}
}
