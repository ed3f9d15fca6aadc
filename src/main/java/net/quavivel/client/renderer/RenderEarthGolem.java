/*
 * Renders the earth golem as a mob whose model and shadow both grow with the entity's golem scale.
 * While it walks, the body rocks side to side in step with the walk animation. It is never
 * frustum-culled.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelRockGolem;
import net.quavivel.entity.EntityEarthGolem;

/**
 * EntityEarthGolem.EC の renderer。
 *
 * 使用するテクスチャは textures/golem_rock.png。
 * getGolemScale() に応じてモデルスケールと影の大きさを変化させる。
 */
public class RenderEarthGolem extends MobRenderer<EntityEarthGolem.EC, ModelRockGolem>
{
	private static final ResourceLocation TEXTURE =
			new ResourceLocation("quavivel", "textures/golem_rock.png");

	public RenderEarthGolem(final EntityRendererProvider.Context context)
	{
		// The 0.5 shadow radius given here is replaced on every frame in the render method.
		super(context, new ModelRockGolem(context.m_174023_(ModelRockGolem.LAYER_LOCATION)), 0.5F);
	}

	@Override
	public void m_7392_(EntityEarthGolem.EC entity, float entityYaw, float partialTicks,
			PoseStack matrix, MultiBufferSource buffer, int packedLight)
	{
		// The shadow is recomputed before the base render so it follows scale changes. Example:
		// golem scale 2 gives a radius of 1.2.
		this.f_114477_ = 0.6F * entity.getGolemScale();
		super.m_7392_(entity, entityYaw, partialTicks, matrix, buffer, packedLight);
	}

	@Override
	public boolean m_5523_(EntityEarthGolem.EC entity, Frustum camera, double camX, double camY, double camZ)
	{
		// 視錐台カリングを行わず常に描画する。
		return true;
	}

	@Override
	protected void m_7546_(EntityEarthGolem.EC entity, PoseStack matrix, float partialTickTime)
	{
		float s = entity.getGolemScale();
		// Uniform scaling means a scale of 2 doubles the golem on every axis.
		matrix.m_85841_(s, s, s);
	}

	/**
	 * 歩行中は歩行アニメーションの位置に合わせて体を左右に揺らす。
	 */
	@Override
	protected void m_7523_(EntityEarthGolem.EC entity, PoseStack matrix,
			float ageInTicks, float rotationYaw, float partialTicks)
	{
		// The base rotations run first, so the roll is applied on top of them.
		super.m_7523_(entity, matrix, ageInTicks, rotationYaw, partialTicks);

		float swingAmt = entity.f_267362_.m_267711_(partialTicks);
		// Below a walk speed of 0.01 the golem is treated as standing, and no roll is added.
		if (swingAmt >= 0.01F)
		{
			// The walk position plus 6, taken modulo 13, gives a repeating cycle of 13 walk units.
			// normPos folds this into a triangle wave from -1 to 1, and roll scales it to ±6.5
			// degrees about Z.
			float posVal  = entity.f_267362_.m_267590_(partialTicks) + 6.0F;
			float swingPos = posVal % 13.0F;
			// Example: position 0 gives swingPos 6, then (0.5 - 3.25) / 3.25 ≈ -0.846, so roll ≈
			// -5.5 degrees; position 0.5 gives swingPos 6.5, normPos -1 and roll -6.5.
			float normPos  = (Math.abs(swingPos - 6.5F) - 3.25F) / 3.25F;
			float roll    = 6.5F * normPos;
			matrix.m_252781_(Axis.f_252403_.m_252977_(roll));
		}
	}

	@Override
	public ResourceLocation m_5478_(EntityEarthGolem.EC entity)
	{
		return TEXTURE;
	}
}
