package net.quavivel.item;

import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The eye techniques (Sharingan, Rinnegan, Byakugan, ...): helmets bound to the player who
 * awakened them, worn in the dojutsu slots or the head slot, with a per-stack eye calibration for
 * the face overlay.
 */
public class ItemDojutsu {
	private static final String OWNER_KEY = "DojutsuOwner";
	private static final String CALIBRATION_KEY = "EyeCalibration";

	private ItemDojutsu() {
	}

	/**
	 * Where the eye overlay sits on the face: model-unit offsets and a scale.
	 */
	public record EyeCalibration(float offsetX, float offsetY, float scale) {
		public static final EyeCalibration DEFAULT = new EyeCalibration(0.0F, 0.0F, 1.0F);
	}

	public static EyeCalibration getEyeCalibration(ItemStack stack) {
		// A null stack, a stack with no tag or one with no calibration gets DEFAULT: offsets 0 and
		// scale 1.
		if (stack == null || !stack.m_41782_() || !stack.m_41783_().m_128441_(CALIBRATION_KEY))
			return EyeCalibration.DEFAULT;
		CompoundTag tag = stack.m_41783_().m_128469_(CALIBRATION_KEY);
		// A missing X or Y reads as 0. Scale defaults to 1 instead, because a missing scale read
		// as 0 would shrink the overlay to nothing.
		return new EyeCalibration(tag.m_128457_("X"), tag.m_128457_("Y"),
				tag.m_128441_("Scale") ? tag.m_128457_("Scale") : 1.0F);
	}

	/**
	 * This replaces the whole calibration compound and always writes all three values.
	 */
	public static void setEyeCalibration(ItemStack stack, float offsetX, float offsetY, float scale) {
		CompoundTag tag = new CompoundTag();
		tag.m_128350_("X", offsetX);
		tag.m_128350_("Y", offsetY);
		tag.m_128350_("Scale", scale);
		stack.m_41784_().m_128365_(CALIBRATION_KEY, tag);
	}

	/**
	 * Whether the entity has an eye matching the test in use: a player's equipped dojutsu eyes,
	 * or anyone's head slot.
	 */
	static boolean isWearing(@Nullable LivingEntity entity, Predicate<ItemStack> test) {
		// A null entity is never wearing anything.
		if (entity == null)
			return false;
		// A player's dojutsu slots are checked before the head slot; any other entity has only the
		// head slot.
		if (entity instanceof Player player && DojutsuSlotInventory.hasPassive(player, test))
			return true;
		ItemStack head = entity.m_6844_(EquipmentSlot.HEAD);
		// An empty head slot is never handed to the test.
		return !head.m_41619_() && test.test(head);
	}

	/**
	 * The eye a technique is cast with: a player's active dojutsu, else the head slot.
	 */
	static ItemStack getCastingEye(LivingEntity entity) {
		// The active dojutsu takes priority; an empty one falls back to the head slot.
		if (entity instanceof Player player) {
			ItemStack active = DojutsuSlotInventory.getActiveDojutsu(player);
			if (!active.m_41619_())
				return active;
		}
		return entity.m_6844_(EquipmentSlot.HEAD);
	}

	public static boolean wearingAnyDojutsu(@Nullable LivingEntity entity) {
		return isWearing(entity, stack -> stack.m_41720_() instanceof Base);
	}

	public static class Base extends ArmorItem {
		public Base(ArmorMaterial material) {
			super(material, ArmorItem.Type.HELMET, new Item.Properties());
		}

		@Nullable
		public UUID getOwnerId(ItemStack stack) {
			// This is null when the stack has no tag or no owner UUID.
			return stack.m_41782_() && stack.m_41783_().m_128403_(OWNER_KEY) ? stack.m_41783_().m_128342_(OWNER_KEY) : null;
		}

		public void setOwner(ItemStack stack, LivingEntity entity) {
			stack.m_41784_().m_128362_(OWNER_KEY, entity.m_20148_());
		}

		/**
		 * Only the player who awakened the eye owns it; an unbound eye has no owner.
		 */
		public boolean isOwner(ItemStack stack, LivingEntity entity) {
			UUID owner = this.getOwnerId(stack);
			// A null owner or null entity is never a match, so nobody owns an unbound eye.
			return owner != null && entity != null && owner.equals(entity.m_20148_());
		}

		public void copyOwner(ItemStack target, ItemStack source) {
			UUID owner = this.getOwnerId(source);
			// An unbound source leaves the target's owner unchanged.
			if (owner != null)
				target.m_41784_().m_128362_(OWNER_KEY, owner);
		}

		/**
		 * Sets the wear of the eye directly, even on eyes whose normal damage is switched off.
		 */
		public void forceDamage(ItemStack stack, int damage) {
			// Negative values are clamped to 0. There is no upper cap here; callers bound it
			// themselves.
			stack.m_41784_().m_128405_("Damage", Math.max(0, damage));
		}

		/**
		 * Straining the eye with a technique wears it by the amount, up to its durability; creative
		 * players don't strain their eyes.
		 */
		public void damageByJutsuUse(ItemStack stack, LivingEntity entity, int amount) {
			// Creative players return before any wear is written.
			if (entity instanceof Player player && player.m_150110_().f_35937_)
				return;
			int max = stack.m_41776_();
			int damage = stack.m_41773_() + amount;
			// Wear is capped at the durability when the item has one. For example, max 1024,
			// current 1020 and amount 10 gives 1024. With no durability (max 0) the sum is written
			// uncapped.
			this.forceDamage(stack, max > 0 ? Math.min(max, damage) : damage);
		}

		/**
		 * An unbound eye becomes the wearer's when first worn.
		 */
		@Override
		public void onArmorTick(ItemStack stack, Level level, Player player) {
			// Binding happens on the server only, and only while unbound, so the first wearer
			// keeps it.
			if (!level.m_5776_() && this.getOwnerId(stack) == null)
				this.setOwner(stack, player);
		}

		/**
		 * The second equipped eye: binds like the active one, without the active eye's powers.
		 */
		public void onDojutsuPassiveTick(ItemStack stack, Level level, Player player) {
			if (!level.m_5776_() && this.getOwnerId(stack) == null)
				this.setOwner(stack, player);
		}
	}

	public static class ClientModel {
		/**
		 * A helmet that hugs the head: a face layer with the eyes (onface, with the base face
		 * under it), a forehead band, a highlight layer and three horns. Each flag hides its part
		 * when the model is prepared for a slot.
		 */
		public static class ModelHelmetSnug<T extends LivingEntity> extends HumanoidModel<T> {
			public final ModelPart baseFace;
			public final ModelPart onface;
			public final ModelPart forehead;
			public final ModelPart highlight;
			public final ModelPart hornRight;
			public final ModelPart hornLeft;
			public final ModelPart hornMiddle;
			public boolean headHide;
			public boolean headwearHide;
			public boolean highlightHide;
			public boolean foreheadHide;

			public ModelHelmetSnug(ModelPart root) {
				super(root);
				ModelPart head = root.m_171324_("head");
				this.baseFace = head.m_171324_("base_face");
				this.onface = head.m_171324_("onface");
				this.forehead = head.m_171324_("forehead");
				this.highlight = head.m_171324_("highlight");
				this.hornRight = head.m_171324_("horn_right");
				this.hornLeft = head.m_171324_("horn_left");
				this.hornMiddle = head.m_171324_("horn_middle");
			}

			public static LayerDefinition createBodyLayer() {
				MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
				PartDefinition root = mesh.m_171576_();
				PartDefinition head = root.m_171597_("head");
				head.m_171599_("base_face", CubeListBuilder.m_171558_().m_171514_(0, 0)
						.m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.02F)), PartPose.f_171404_);
				// This is a zero-depth plane on the front face. The inflation steps outward
				// (base_face 0.02, onface 0.05, highlight 0.1, forehead 0.3) so each layer draws
				// over the one beneath it.
				head.m_171599_("onface", CubeListBuilder.m_171558_().m_171514_(24, 0)
						.m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 0.0F, new CubeDeformation(0.05F)), PartPose.f_171404_);
				head.m_171599_("forehead", CubeListBuilder.m_171558_().m_171514_(0, 16)
						.m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 3.0F, 8.0F, new CubeDeformation(0.3F)), PartPose.f_171404_);
				head.m_171599_("highlight", CubeListBuilder.m_171558_().m_171514_(32, 0)
						.m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.1F)), PartPose.f_171404_);
				head.m_171599_("horn_right", CubeListBuilder.m_171558_().m_171514_(0, 32)
						.m_171488_(-4.5F, -11.0F, -1.0F, 1.0F, 4.0F, 1.0F, CubeDeformation.f_171458_), PartPose.f_171404_);
				head.m_171599_("horn_left", CubeListBuilder.m_171558_().m_171514_(4, 32)
						.m_171488_(3.5F, -11.0F, -1.0F, 1.0F, 4.0F, 1.0F, CubeDeformation.f_171458_), PartPose.f_171404_);
				head.m_171599_("horn_middle", CubeListBuilder.m_171558_().m_171514_(8, 32)
						.m_171488_(-0.5F, -12.0F, -4.5F, 1.0F, 4.0F, 1.0F, CubeDeformation.f_171458_), PartPose.f_171404_);
				return LayerDefinition.m_171565_(mesh, 64, 64);
			}

			/**
			 * Moves and scales the eye layer by the stack's calibration (an empty stack resets it).
			 */
			public void applyEyeCalibration(ItemStack stack) {
				EyeCalibration calibration = getEyeCalibration(stack);
				this.onface.f_104200_ = calibration.offsetX();
				this.onface.f_104201_ = calibration.offsetY();
				this.onface.f_233553_ = calibration.scale();
				this.onface.f_233554_ = calibration.scale();
			}

			/**
			 * Only the head parts show on a helmet; the flags then hide what the wearer shouldn't
			 * see drawn. The horns are off unless a caller turns them on.
			 */
			public void prepareForSlot(EquipmentSlot slot) {
				// Every part is hidden first, so only the head parts switched back on below can
				// show.
				this.m_8009_(false);
				boolean head = slot == EquipmentSlot.HEAD;
				this.f_102808_.f_104207_ = head && !this.headHide;
				this.f_102809_.f_104207_ = head && !this.headwearHide;
				this.baseFace.f_104207_ = head && !this.headHide;
				// The eye layer ignores the hide flags and shows in the head slot regardless.
				this.onface.f_104207_ = head;
				this.highlight.f_104207_ = head && !this.highlightHide;
				this.forehead.f_104207_ = head && !this.foreheadHide;
				this.hornRight.f_104207_ = false;
				this.hornLeft.f_104207_ = false;
				this.hornMiddle.f_104207_ = false;
			}
		}
	}
}
