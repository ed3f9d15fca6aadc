package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.client.model.ModelBiped64Slim;
import net.quavivel.client.model.ModelNYDOCustomNpcGeo;
import net.quavivel.client.model.ModelNinja;
import net.quavivel.customnpc.NYDOCustomNpcModelRegistry;
import net.quavivel.customnpc.NYDOCustomNpcVisualConfig;
import net.quavivel.customnpc.NYDOCustomNpcVisualMode;
import net.quavivel.entity.EntityNYDOCustomNpc;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class RenderNYDOCustomNpc extends RenderBase<EntityNYDOCustomNpc> {
	/**
	 * Captures the model field at construction, before renderFallback ever swaps it, so the
	 * standard model can always be restored.
	 */
	private final ModelNinja<EntityNYDOCustomNpc> standardModel;
	private final ModelNinja<EntityNYDOCustomNpc> slimModel;
	private final GeoEntityRenderer<EntityNYDOCustomNpc> geoRenderer;
	private final Map<EntityNYDOCustomNpc, ExternalVisual> externalVisuals = new WeakHashMap<>();
	/**
	 * At most one failure per NPC, holding the key of the visual that failed and the tick when it
	 * may be tried again.
	 */
	private final Map<EntityNYDOCustomNpc, VisualFailure> visualFailures = new WeakHashMap<>();

	public RenderNYDOCustomNpc(EntityRendererProvider.Context context) {
		super(context);
		this.standardModel = f_115290_;
		this.slimModel = new ModelBiped64Slim<>(context.m_174023_(ModelBiped64Slim.LAYER_LOCATION));
		this.geoRenderer = new GeoEntityRenderer<>(context, new ModelNYDOCustomNpcGeo());
	}

	@Override
	public void m_7392_(EntityNYDOCustomNpc entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		NYDOCustomNpcVisualConfig visual = entity.getNpcVisualConfig();
		if (visual.mode() == NYDOCustomNpcVisualMode.GECKOLIB_RESOURCES) {
			// The key includes model and animation, so changing either clears an earlier failure
			// and retries at once.
			String visualKey = "geo:" + visual.geoModel() + ":" + visual.geoAnimation();
			if (isCoolingDown(entity, visualKey)) {
				renderFallback(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
				return;
			}
			poseStack.m_85836_();
			float scale = entity.getNpcScale();
			poseStack.m_85841_(scale, scale, scale);
			try {
				this.geoRenderer.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
				poseStack.m_85849_();
				visualFailures.remove(entity);
				return;
			} catch (RuntimeException exception) {
				// The pop is repeated in this branch because the throw skipped the one in the try;
				// execution then falls through to the fallback in the same frame, so the NPC is
				// never left undrawn.
				poseStack.m_85849_();
				rememberFailure(entity, visualKey);
			}
		} else if (visual.mode() == NYDOCustomNpcVisualMode.REGISTERED_ENTITY) {
			if (renderRegisteredEntity(entity, visual.entityTypeId(), entityYaw, partialTicks, poseStack, buffer, packedLight))
				return;
		}
		renderFallback(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	private void renderFallback(EntityNYDOCustomNpc entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// Swaps the inherited model field per call, because one renderer instance draws every NPC
		// and each may want a different arm style.
		this.f_115290_ = NYDOCustomNpcModelRegistry.resolve(entity.getNpcModelId()).slim() ? this.slimModel : this.standardModel;
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	private boolean renderRegisteredEntity(EntityNYDOCustomNpc owner, ResourceLocation typeId, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int light) {
		String visualKey = "entity:" + typeId;
		if (isCoolingDown(owner, visualKey))
			return false;
		EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(typeId);
		// Drawing the NPC's own type would dispatch back into this renderer and recurse, so that
		// case is treated as a failure like an unknown id.
		if (type == null || type == owner.m_6095_()) {
			rememberFailure(owner, visualKey);
			return false;
		}
		LivingEntity visual;
		try {
			ExternalVisual cached = this.externalVisuals.get(owner);
			if (cached == null || !cached.typeId().equals(typeId) || cached.entity().m_213877_()) {
				Entity created = type.m_20615_(owner.m_9236_());
				if (!(created instanceof LivingEntity living)) {
					rememberFailure(owner, visualKey);
					return false;
				}
				living.m_20340_(false);
				visual = living;
				this.externalVisuals.put(owner, new ExternalVisual(typeId, living));
			} else {
				visual = cached.entity();
			}
		} catch (RuntimeException exception) {
			this.externalVisuals.remove(owner);
			rememberFailure(owner, visualKey);
			return false;
		}
		syncExternalVisual(owner, visual);
		// Tracks whether the push happened, so the catch pops only a pose it pushed and keeps the
		// stack balanced.
		boolean pushed = false;
		try {
			EntityRenderer<LivingEntity> renderer = (EntityRenderer<LivingEntity>) Minecraft.m_91087_().m_91290_().m_114382_(visual);
			poseStack.m_85836_();
			pushed = true;
			float scale = owner.getNpcScale();
			poseStack.m_85841_(scale, scale, scale);
			renderer.m_7392_(visual, yaw, partialTicks, poseStack, buffer, light);
			poseStack.m_85849_();
			visualFailures.remove(owner);
			return true;
		} catch (RuntimeException exception) {
			if (pushed) {
				try {
					// The pop is wrapped separately so a second exception here cannot escape and
					// skip clearing the cache and recording the failure.
					poseStack.m_85849_();
				} catch (RuntimeException ignored) {
				}
			}
			this.externalVisuals.remove(owner);
			rememberFailure(owner, visualKey);
			return false;
		}
	}

	private boolean isCoolingDown(EntityNYDOCustomNpc owner, String key) {
		VisualFailure failure = this.visualFailures.get(owner);
		if (failure == null)
			return false;
		if (!failure.key().equals(key)) {
			this.visualFailures.remove(owner);
			return false;
		}
		// A failure at tick 200 sets retry to 300, so ticks 200 to 299 return true and tick 300
		// tries again.
		return owner.f_19797_ < failure.retryTick();
	}

	private void rememberFailure(EntityNYDOCustomNpc owner, String key) {
		this.visualFailures.put(owner, new VisualFailure(key, owner.f_19797_ + 100));
	}

	private static void syncExternalVisual(EntityNYDOCustomNpc owner, LivingEntity visual) {
		// Tick counts differ only on the first frame after the owner has ticked, so the walk
		// animation advances once per tick rather than once per rendered frame.
		boolean ownerTicked = visual.f_19797_ != owner.f_19797_;
		visual.f_19797_ = owner.f_19797_;
		visual.f_19854_ = owner.f_19854_;
		visual.f_19855_ = owner.f_19855_;
		visual.f_19856_ = owner.f_19856_;
		visual.f_19790_ = owner.f_19790_;
		visual.f_19791_ = owner.f_19791_;
		visual.f_19792_ = owner.f_19792_;
		visual.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
		visual.f_19859_ = owner.f_19859_;
		visual.m_146922_(owner.m_146908_());
		visual.f_19860_ = owner.f_19860_;
		visual.m_146926_(owner.m_146909_());
		visual.f_20884_ = owner.f_20884_;
		visual.f_20883_ = owner.f_20883_;
		visual.f_20886_ = owner.f_20886_;
		visual.f_20885_ = owner.f_20885_;
		visual.m_20124_(owner.m_20089_());
		visual.m_20256_(owner.m_20184_());
		visual.m_6853_(owner.m_20096_());
		visual.m_6858_(owner.m_20142_());
		if (ownerTicked)
			visual.f_267362_.m_267566_(owner.f_267362_.m_267731_(), 1.0f);
		visual.f_20916_ = owner.f_20916_;
		visual.f_20917_ = owner.f_20917_;
		visual.f_20919_ = owner.f_20919_;
		visual.f_20921_ = owner.f_20921_;
		visual.f_20920_ = owner.f_20920_;
		visual.f_20911_ = owner.f_20911_;
		visual.f_20913_ = owner.f_20913_;
		visual.f_20912_ = owner.f_20912_;
	}

	private record ExternalVisual(ResourceLocation typeId, LivingEntity entity) {
	}

	private record VisualFailure(String key, int retryTick) {
	}

	@Override
	protected void m_7546_(EntityNYDOCustomNpc entity, PoseStack poseStack, float partialTickTime) {
		float scale = entity.getNpcScale() * 0.9375f;
		poseStack.m_85841_(scale, scale, scale);
	}

	@Override
	public ResourceLocation m_5478_(EntityNYDOCustomNpc entity) {
		return entity.getNpcTexture();
	}
}
