package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityRasengan;

public class RenderRasengan extends EntityRenderer<EntityRasengan.EC> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/longcube_white.png");

	public RenderRasengan(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0.0F;
	}

	@Override
	public void m_7392_(EntityRasengan.EC entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int packedLight) {
		super.m_7392_(entity, yaw, partialTicks, pose, buffers, packedLight);
	}

	/**
	 * Computes the point at the owner's right hand where the Rasengan is held.
	 *
	 *  - small or moving Rasengan: in front of the eyes, offset to the right of the look direction;
	 *  - large and standing still, or forced: raised above the head on the body's right side;
	 *  - sneaking lowers the raised hand.
	 */
	public static Vec3 getOriginalHandPosition(float scale, LivingEntity owner, float partialTicks, boolean forceRaised) {
		// Every owner value is interpolated with partialTicks, so the hand point moves smoothly
		// between ticks.
		float bodyYaw = Mth.m_14189_(partialTicks, owner.f_20884_, owner.f_20883_);
		float headYaw = Mth.m_14189_(partialTicks, owner.f_20886_, owner.f_20885_);
		float pitch = Mth.m_14179_(partialTicks, owner.f_19860_, owner.m_146909_());
		Vec3 ownerPos = new Vec3(Mth.m_14139_(partialTicks, owner.f_19790_, owner.m_20185_()),
				Mth.m_14139_(partialTicks, owner.f_19791_, owner.m_20186_()),
				Mth.m_14139_(partialTicks, owner.f_19792_, owner.m_20189_()));

		// Vanilla Minecraft yaw: +Z is 0, +X is 90. `forward` is the horizontal body
		// direction, `bodyRight` is perpendicular to it.
		float yawRad = bodyYaw * ((float)Math.PI / 180.0F);
		// For example, yaw 90 gives forward (-1, 0, 0) and bodyRight (0, 0, -1).
		Vec3 forward = new Vec3(-Mth.m_14031_(yawRad), 0.0D, Mth.m_14089_(yawRad));
		Vec3 bodyRight = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);

		// Hold it in front of the eyes unless raised is forced or a large Rasengan is held while standing still.
		if(!forceRaised && (!(scale >= 2.75F) || isMoving(owner, partialTicks))) {
			Vec3 look = lookVector(pitch, headYaw);
			Vec3 lookRight = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
			// When looking straight up or down, the horizontal look vector is almost zero and
			// cannot be normalized, so the body's right is used instead.
			if(lookRight.m_82556_() < 1.0E-6D) {
				lookRight = bodyRight;
			} else {
				lookRight = lookRight.m_82541_();
			}
			return ownerPos
					.m_82520_(0.0D, owner.m_20192_(), 0.0D)
					.m_82549_(look.m_82490_(0.72D))
					.m_82549_(lookRight.m_82490_(0.34D))
					.m_82520_(0.0D, -0.44D + (double)scale * 0.04D, 0.0D);
		}

		return ownerPos
				.m_82549_(bodyRight.m_82490_(0.38D))
				.m_82549_(forward.m_82490_(0.04D))
				.m_82520_(0.0D, 2.08D + (double)scale * 0.08D - (owner.m_6047_() ? 0.25D : 0.0D), 0.0D);
	}

	private static boolean isMoving(LivingEntity entity, float partialTicks) {
		double dx = entity.m_20185_() - entity.f_19790_;
		double dz = entity.m_20189_() - entity.f_19792_;
		// Swinging counts as moving. The thresholds are squared: 0.0025 is a horizontal speed of
		// 0.05, and 0.0004 is a per-tick horizontal step of 0.02.
		return entity.f_20911_ || entity.m_20184_().m_165925_() > 0.0025D || dx * dx + dz * dz > 0.0004D;
	}

	private static Vec3 lookVector(float pitchDeg, float yawDeg) {
		float yaw = yawDeg * ((float)Math.PI / 180.0F);
		float pitch = pitchDeg * ((float)Math.PI / 180.0F);
		float cosPitch = Mth.m_14089_(pitch);
		// Result is normalized, and pitch is negated so that a positive pitch (looking down) gives
		// a negative y.
		return new Vec3(-Mth.m_14031_(yaw) * cosPitch, -Mth.m_14031_(pitch), Mth.m_14089_(yaw) * cosPitch).m_82541_();
	}

	@Override
	public ResourceLocation m_5478_(EntityRasengan.EC entity) {
		return TEXTURE;
	}
}
