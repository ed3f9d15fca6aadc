/*
 * Draws the truth seeker ball in one of two forms, chosen each frame by isShieldOn. With the
 * shield on, it is a white-textured sphere built vertex by vertex from a latitude/longitude grid.
 * Otherwise it is a spinning ModelTruthSeekerBall scaled by getEntityScale. If an owner exists and
 * shouldRenderFromOwnerIdle holds, the draw is first moved to an idle slot around the owner,
 * rotated by the owner's yaw. renderMatteCoreSphere walks the grid, sphereQuad emits one quad per
 * cell, coreVertex shades each vertex and CoreVertex holds its position and unit normal.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.client.model.ModelTruthSeekerBall;
import net.quavivel.entity.EntityTruthSeekerBall;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class RenderTruthSeekerBall extends EntityRenderer<EntityTruthSeekerBall.EntityCustom> {
	private static final ResourceLocation SOLID_WHITE = new ResourceLocation("quavivel", "textures/white_square.png");
	private static final ResourceLocation BALL_TEXTURE = new ResourceLocation("quavivel", "textures/truthhseekerball.png");
	/**
	 * 0.70710677 is 1/√2, so (AXIS, AXIS, 0) is a unit vector midway between X and Y. The spin
	 * turns about that diagonal.
	 */
	private static final float AXIS = 0.70710677F;
	/**
	 * 12 stacks by 24 slices gives 288 cells. In shield mode each cell emits 8 vertices, so 2304
	 * per frame.
	 */
	private static final int CORE_STACKS = 12;
	private static final int CORE_SLICES = 24;

	private final ModelTruthSeekerBall model;

	public RenderTruthSeekerBall(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0;
		// The model is baked once from createBodyLayer at construction rather than looked up
		// through context.
		this.model = new ModelTruthSeekerBall(ModelTruthSeekerBall.createBodyLayer().m_171564_());
	}

	@Override
	public void m_7392_(EntityTruthSeekerBall.EntityCustom entity, float entityYaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int packedLight) {
		float scale = entity.getEntityScale();
		// Every translate, scale and rotate below sits inside this push, which is popped before
		// super.m_7392_ so the base class sees an unchanged stack.
		pose.m_85836_();

		LivingEntity owner = entity.getOwnerEntity();
		// The pose starts at the entity's own position, so translating by displayPos minus the
		// entity position draws it at the owner's idle slot. Example: entity at (10,64,10), owner
		// at (0,64,0), yaw 0, local offset (1,1,0) gives displayPos (1,65,0) and a translation of
		// (-9,1,-10).
		if (owner != null && entity.shouldRenderFromOwnerIdle()) {
			double entityX = Mth.m_14139_(partialTicks, entity.f_19854_, entity.m_20185_());
			double entityY = Mth.m_14139_(partialTicks, entity.f_19855_, entity.m_20186_());
			double entityZ = Mth.m_14139_(partialTicks, entity.f_19856_, entity.m_20189_());
			double ownerX = Mth.m_14139_(partialTicks, owner.f_19854_, owner.m_20185_());
			double ownerY = Mth.m_14139_(partialTicks, owner.f_19855_, owner.m_20186_());
			double ownerZ = Mth.m_14139_(partialTicks, owner.f_19856_, owner.m_20189_());
			float ownerYaw = Mth.m_14189_(partialTicks, owner.f_19859_, owner.m_146908_());
			Vec3 local = EntityTruthSeekerBall.EntityCustom.getIdleLocalOffset(entity.getIdleIndex());
			// The owner's yaw in degrees is negated and turned into radians for m_82524_.
			Vec3 rotated = local.m_82524_((float) Math.toRadians(-ownerYaw));
			Vec3 displayPos = rotated.m_82520_(ownerX, ownerY, ownerZ);
			pose.m_85837_(displayPos.f_82479_ - entityX, displayPos.f_82480_ - entityY, displayPos.f_82481_ - entityZ);
		}

		boolean shield = entity.isShieldOn();

		if (shield) {
			// The sphere is raised by its radius so its lowest point sits at the draw origin. It
			// ignores getEntityScale.
			float radius = (float) entity.getShieldVisualRadius();
			pose.m_85837_(0.0D, radius, 0.0D);

			VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(SOLID_WHITE));
			// Passing true makes every quad two-sided and picks the darker shade range.
			renderMatteCoreSphere(pose, vc, radius, true);
		} else {
			// The lift is applied before scaling. Example: scale 2 raises the ball 0.25 blocks.
			pose.m_85837_(0.0D, 0.125D * scale, 0.0D);
			pose.m_85841_(scale, scale, scale);

			// 90 degrees per tick. Example: tick 4 plus partialTicks 0.5 gives 405°, the same as
			// 45°.
			float spin = (entity.f_19797_ + partialTicks) * 90.0F;
			pose.m_252781_(new Quaternionf().rotationAxis((float) Math.toRadians(spin), AXIS, AXIS, 0.0F));

			VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(BALL_TEXTURE));
			// Light is fixed at 15728880, so the ball ignores packedLight, as the sphere vertices
			// also do.
			this.model.render(pose, vc, 15728880, OverlayTexture.f_118083_);
		}

		pose.m_85849_();
		super.m_7392_(entity, entityYaw, partialTicks, pose, buffers, packedLight);
	}

	private static void renderMatteCoreSphere(PoseStack pose, VertexConsumer vc, float radius, boolean shield) {
		PoseStack.Pose last = pose.m_85850_();
		Matrix4f matrix = last.m_252922_();
		Matrix3f normalMatrix = last.m_252943_();

		for (int stack = 0; stack < CORE_STACKS; stack++) {
			// phi runs from 0 to π over the stacks. Example: stack 3 spans π/4 to π/3.
			float phi0 = 3.1415927F * stack / CORE_STACKS;
			float phi1 = 3.1415927F * (stack + 1) / CORE_STACKS;

			for (int slice = 0; slice < CORE_SLICES; slice++) {
				float theta0 = (float) (Math.PI * 2.0D * slice / CORE_SLICES);
				float theta1 = (float) (Math.PI * 2.0D * (slice + 1) / CORE_SLICES);

				sphereQuad(vc, matrix, normalMatrix, radius, phi0, phi1, theta0, theta1, shield);
			}
		}
	}

	private static void sphereQuad(VertexConsumer vc, Matrix4f matrix, Matrix3f normalMatrix, float radius, float phi0, float phi1, float theta0, float theta1, boolean shield) {
		// a, b, c, d go down then across, forming the cell's four corners in order.
		CoreVertex a = CoreVertex.of(radius, phi0, theta0);
		CoreVertex b = CoreVertex.of(radius, phi1, theta0);
		CoreVertex c = CoreVertex.of(radius, phi1, theta1);
		CoreVertex d = CoreVertex.of(radius, phi0, theta1);

		coreVertex(vc, matrix, normalMatrix, a, theta0, phi0, shield);
		coreVertex(vc, matrix, normalMatrix, b, theta0, phi1, shield);
		coreVertex(vc, matrix, normalMatrix, c, theta1, phi1, shield);
		coreVertex(vc, matrix, normalMatrix, d, theta1, phi0, shield);

		if (shield) {
			// The same corners are sent in reverse order, so the second copy of the quad has the
			// opposite winding.
			coreVertex(vc, matrix, normalMatrix, d, theta1, phi0, true);
			coreVertex(vc, matrix, normalMatrix, c, theta1, phi1, true);
			coreVertex(vc, matrix, normalMatrix, b, theta0, phi1, true);
			coreVertex(vc, matrix, normalMatrix, a, theta0, phi0, true);
		}
	}

	private static void coreVertex(VertexConsumer vc, Matrix4f matrix, Matrix3f normalMatrix, CoreVertex p, float theta, float phi, boolean shield) {
		// vertical maps ny from [-1,1] to [0,1]. side is the normal's horizontal length, which
		// equals sin(phi).
		float vertical = (p.ny + 1.0F) * 0.5F;
		float side = Mth.m_14116_(p.nx * p.nx + p.nz * p.nz);
		// Example in shield mode: at the equator (vertical 0.5, side 1), 1+2.5+2 = 5.5 truncates
		// to 5. At the top pole (vertical 1, side 0) the result is 6. Both stay inside the 0..8
		// clamp, so the grey stays very dark out of 255.
		int shade = shield
				? Mth.m_14045_((int) (1.0F + 5.0F * vertical + 2.0F * side), 0, 8)
				: Mth.m_14045_((int) (4.0F + 10.0F * vertical + 4.0F * side), 4, 18);
		vc.m_252986_(matrix, p.x, p.y, p.z)
				.m_6122_(shade, shade, shade, 255)
				.m_7421_(theta / 6.2831855F, phi / 3.1415927F)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(15728880)
				.m_252939_(normalMatrix, p.nx, p.ny, p.nz)
				.m_5752_();
	}

	private static final class CoreVertex {
		final float x;
		final float y;
		final float z;
		final float nx;
		final float ny;
		final float nz;

		private CoreVertex(float x, float y, float z, float nx, float ny, float nz) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.nx = nx;
			this.ny = ny;
			this.nz = nz;
		}

		/**
		 * phi 0 gives ny = 1, the top pole. The normal is unit length, and the position is that
		 * normal multiplied by radius.
		 */
		static CoreVertex of(float radius, float phi, float theta) {
			float sinPhi = Mth.m_14031_(phi);
			float nx = sinPhi * Mth.m_14089_(theta);
			float ny = Mth.m_14089_(phi);
			float nz = sinPhi * Mth.m_14031_(theta);
			return new CoreVertex(nx * radius, ny * radius, nz * radius, nx, ny, nz);
		}
	}

	@Override
	public ResourceLocation m_5478_(EntityTruthSeekerBall.EntityCustom entity) {
		// Matches the texture to whichever form m_7392_ draws for the same shield state.
		return entity.isShieldOn() ? SOLID_WHITE : BALL_TEXTURE;
	}
}
