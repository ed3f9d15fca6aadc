/*
 * Base renderer for the ninja mobs. Each frame it copies a crouch flag and two arm poses from the
 * entity into the shared model, then lets MobRenderer draw the model with four layers added in the
 * constructor. Three layers (armor, held items, items on the body) are skipped when m_20145_ is
 * true or when shouldRenderEquipmentLayers returns false; that method returns true here and
 * subclasses may override it. The body layer walks every inventory slot and places each
 * ItemOnBody.Interface item on a model part, using the offset, angles, scale and display context
 * the item supplies.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.phys.Vec3;
import net.quavivel.client.model.ModelNinja;
import net.quavivel.entity.EntityNinjaMob;
import net.quavivel.item.ItemOnBody;

public abstract class RenderBase<T extends EntityNinjaMob.Base> extends MobRenderer<T, ModelNinja<T>> {
	protected RenderBase(EntityRendererProvider.Context context, ModelNinja<T> model) {
		super(context, model, 0.5f);
		// Each equipment layer gets shouldRenderEquipmentLayers as a method reference, so a
		// subclass override takes effect in all three layers without changing this constructor.
		this.m_115326_(new InvisibleAwareArmorLayer<>(
				this,
				new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
				new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
				context.m_266367_(),
				this::shouldRenderEquipmentLayers
		));
		this.m_115326_(new InvisibleAwareItemInHandLayer<>(
				this,
				context.m_234598_(),
				this::shouldRenderEquipmentLayers
		));
		this.m_115326_(new LayerInventoryItem<>(this, this::shouldRenderEquipmentLayers));
		// The eyes layer gets no predicate, so neither the hook nor the m_20145_ checks in this
		// file gate it.
		this.m_115326_(new NYDONpcDojutsuEyesLayer<>(this));
	}

	protected RenderBase(EntityRendererProvider.Context context) {
		// Builds the default ModelNinja from ModelNinja.LAYER_LOCATION and passes it to the main
		// constructor.
		this(context, new ModelNinja<>(context.m_174023_(ModelNinja.LAYER_LOCATION)));
	}

	protected boolean shouldRenderEquipmentLayers(T entity) {
		return true;
	}

	@Override
	public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// setPose must run before the parent draw. One model serves every entity this renderer
		// draws, so without it an entity would be drawn with the previous entity's arm poses and
		// crouch flag.
		this.setPose(entity);
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	private void setPose(T entity) {
		f_115290_.f_102817_ = entity.m_6047_();
		HumanoidModel.ArmPose pose = getArmPose(entity.m_21205_(), entity);
		HumanoidModel.ArmPose pose1 = getArmPose(entity.m_21206_(), entity);
		// The pose for the m_21205_ stack goes to f_102816_ when m_5737_ is RIGHT and to f_102815_
		// otherwise, with the m_21206_ pose taking the other field.
		if(entity.m_5737_() == HumanoidArm.RIGHT) {
			f_115290_.f_102816_ = pose;
			f_115290_.f_102815_ = pose1;
		} else {
			f_115290_.f_102816_ = pose1;
			f_115290_.f_102815_ = pose;
		}
	}

	/**
	 * An empty stack gives EMPTY. A non-empty stack gives ITEM unless m_21212_ is positive, in
	 * which case its use animation picks the pose. For example, BOW maps to BOW_AND_ARROW, and any
	 * animation not listed also falls back to ITEM.
	 */
	private static HumanoidModel.ArmPose getArmPose(ItemStack stack, EntityNinjaMob.Base entity) {
		if (stack.m_41619_()) {
			return HumanoidModel.ArmPose.EMPTY;
		} else {
			if (entity.m_21212_() > 0) {
				UseAnim useanim = stack.m_41780_();
				return switch(useanim) {
					case BLOCK -> HumanoidModel.ArmPose.BLOCK;
					case BOW -> HumanoidModel.ArmPose.BOW_AND_ARROW;
					case CROSSBOW -> HumanoidModel.ArmPose.CROSSBOW_CHARGE;
					case SPEAR -> HumanoidModel.ArmPose.THROW_SPEAR;
					default -> HumanoidModel.ArmPose.ITEM;
				};
			}

			return HumanoidModel.ArmPose.ITEM;
		}
	}

	@Override
	protected void m_7546_(T livingEntity, PoseStack matrixStack, float partialTickTime) {
		// Every ninja mob is drawn at 0.9375, that is 15/16, of the model's size on all three
		// axes.
		matrixStack.m_85841_(0.9375F, 0.9375F, 0.9375F);
	}

	/**
	 * Forwards to the standard armor layer only when m_20145_ is false and the shared predicate
	 * passes; the item-in-hand wrapper below uses the same gate.
	 */
	private static class InvisibleAwareArmorLayer<T extends EntityNinjaMob.Base> extends HumanoidArmorLayer<T, ModelNinja<T>, HumanoidModel<T>> {
		private final Predicate<T> shouldRender;

		InvisibleAwareArmorLayer(
				RenderLayerParent<T, ModelNinja<T>> renderLayerParent,
				HumanoidModel<T> innerModel,
				HumanoidModel<T> outerModel,
				ModelManager modelManager,
				Predicate<T> shouldRender
		) {
			super(renderLayerParent, innerModel, outerModel, modelManager);
			this.shouldRender = shouldRender;
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
			if(!entity.m_20145_() && shouldRender.test(entity)) {
				super.m_6494_(poseStack, bufferSource, packedLight, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
			}
		}
	}

	private static class InvisibleAwareItemInHandLayer<T extends EntityNinjaMob.Base> extends ItemInHandLayer<T, ModelNinja<T>> {
		private final Predicate<T> shouldRender;

		InvisibleAwareItemInHandLayer(RenderLayerParent<T, ModelNinja<T>> renderLayerParent, ItemInHandRenderer itemInHandRenderer, Predicate<T> shouldRender) {
			super(renderLayerParent, itemInHandRenderer);
			this.shouldRender = shouldRender;
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
			if(!entity.m_20145_() && shouldRender.test(entity)) {
				super.m_6494_(poseStack, bufferSource, packedLight, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
			}
		}
	}

	/**
	 * M must be a ModelNinja because renderItemOnBody reads that model's part fields to place
	 * items.
	 */
	public static class LayerInventoryItem<T extends EntityNinjaMob.Base, M extends ModelNinja<T>> extends RenderLayer<T, M> {
		private final Predicate<T> shouldRender;

		public LayerInventoryItem(RenderLayerParent<T, M> renderLayer, Predicate<T> shouldRender) {
			super(renderLayer);
			this.shouldRender = shouldRender;
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
			if (entity.m_20145_() || !shouldRender.test(entity)) {
				return;
			}
			
			// インベントリの全アイテムをチェック
			for (int i = 0; i < entity.getInventorySize(); i++) {
				ItemStack stack = entity.getItemFromInventory(i);
				Item item = stack.m_41720_();
				
				if (item instanceof ItemOnBody.Interface itemOnBody) {
					ItemOnBody.BodyPart bodyPart = itemOnBody.showOnBody(stack);
					
					if (bodyPart == ItemOnBody.BodyPart.NONE) {
						continue; // 表示しない
					}
					
					// アイテムを体に表示
					renderItemOnBody(stack, itemOnBody, bodyPart, entity, poseStack, bufferSource, packedLight);
				}
			}
		}
		
		/**
		 * Order matters here, because each step builds on the last. The steps are the crouch step,
		 * the chosen part's transform, the item offset, up to three item angles in Vec3 component
		 * order, a fixed 180-degree turn, and then the scale.
		 */
		private void renderItemOnBody(ItemStack stack, ItemOnBody.Interface itemOnBody, ItemOnBody.BodyPart bodyPart,
			T entity, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
			
			Vec3 offset = itemOnBody.getOnBodyOffset(stack);
			Vec3 rotation = itemOnBody.getOnBodyRotation(stack);
			float scale = itemOnBody.getOnBodyScale(stack);
			ItemDisplayContext displayContext = itemOnBody.getOnBodyDisplayContext(stack);
			M model = this.m_117386_();
			
			poseStack.m_85836_();
			
			// しゃがんでいる場合のオフセット調整
			if (entity.m_6047_()) {
				// Applied before the part transform, so this 0.2 step is taken in the entity's
				// space rather than the part's.
				poseStack.m_85837_(0.0D, 0.2D, 0.0D);
			}
			
			// 体の部位に対応
			switch (bodyPart) {
				case HEAD ->
					// 頭部に
					model.f_102808_.m_104299_(poseStack);
				case TORSO ->
					// 胴体に
					model.f_102810_.m_104299_(poseStack);
				case RIGHT_ARM ->
					// 右腕に
					model.f_102811_.m_104299_(poseStack);
				case LEFT_ARM ->
					// 左腕に
					model.f_102812_.m_104299_(poseStack);
				case RIGHT_LEG ->
					// 右足に
					model.f_102813_.m_104299_(poseStack);
				case LEFT_LEG ->
					// 左足に
					model.f_102814_.m_104299_(poseStack);
			}
			
			// 対象の体の部位に対する相対位置を調整
			poseStack.m_85837_(offset.f_82479_, -0.25 + offset.f_82480_, offset.f_82481_);

			// 対象の体の部位に合わせて回転
			if(rotation.f_82479_ != 0) {
				poseStack.m_252781_(Axis.f_252529_.m_252977_((float) rotation.f_82479_));
			}
			if(rotation.f_82480_ != 0) {
				poseStack.m_252781_(Axis.f_252436_.m_252977_((float) rotation.f_82480_));
			}
			if(rotation.f_82481_ != 0) {
				poseStack.m_252781_(Axis.f_252403_.m_252977_((float) rotation.f_82481_));
			}
			
			// 上向きに + アイテムの向き
			poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
			
			// スケール調整
			poseStack.m_85841_(scale, -scale, -scale);
			
			// アイテムをレンダリング
			Minecraft.m_91087_().m_91291_().m_269128_(
				stack,
				displayContext,
				packedLight,
				OverlayTexture.f_118083_,
				poseStack,
				bufferSource,
				entity.m_9236_(),
				entity.m_19879_()
			);
			
			// Closes the m_85836_ opened above, so this item's transforms do not carry into the
			// next slot's item.
			poseStack.m_85849_();
		}
	}
}
