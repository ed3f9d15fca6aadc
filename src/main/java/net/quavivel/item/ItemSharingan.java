package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * The Sharingan eye and the state every Sharingan (and Mangekyo) shares: its Susanoo colour and
 * whether the eye has been blinded.
 */
public class ItemSharingan {
	public static final String BLINDED_KEY = "sharingan_blinded";
	private static final String COLOR_KEY = "color";
	/** Susanoo and eye tint used until an eye is given its own. */
	public static final int DEFAULT_COLOR = 0xFFC00000;
	private static final ArmorMaterial MATERIAL = new SharinganMaterial();

	private ItemSharingan() {
	}

	public static boolean isBlinded(ItemStack stack) {
		// A stack without a tag is never blinded.
		return stack != null && stack.m_41782_() && stack.m_41783_().m_128471_(BLINDED_KEY);
	}

	public static void setBlinded(ItemStack stack, boolean blinded) {
		stack.m_41784_().m_128379_(BLINDED_KEY, blinded);
	}

	/**
	 * The eye gives no sight when blinded, or when worn down to its full durability.
	 */
	public static boolean isVisionBlocked(ItemStack stack) {
		// No eye at all gives no sight.
		if (stack == null || stack.m_41619_())
			return true;
		// A stack with no maximum damage never counts as worn out. With the material's 1024,
		// damage 1024 blocks sight.
		return isBlinded(stack) || (stack.m_41776_() > 0 && stack.m_41773_() >= stack.m_41776_());
	}

	/**
	 * Whether the entity has any unblinded Sharingan (Mangekyo included) in use.
	 */
	public static boolean isWearing(@Nullable LivingEntity entity) {
		// Blinded eyes do not count as worn.
		return ItemDojutsu.isWearing(entity, stack -> stack.m_41720_() instanceof Base && !isBlinded(stack));
	}

	public static class Base extends ItemDojutsu.Base {
		public Base() {
			this(MATERIAL);
		}

		public Base(ArmorMaterial material) {
			super(material);
		}

		public int getColor(ItemStack stack) {
			// Checked by key, so a stored colour of 0 is kept instead of falling back to the
			// default.
			return stack.m_41782_() && stack.m_41783_().m_128441_(COLOR_KEY) ? stack.m_41783_().m_128451_(COLOR_KEY)
					: DEFAULT_COLOR;
		}

		public void setColor(ItemStack stack, int color) {
			stack.m_41784_().m_128405_(COLOR_KEY, color);
		}

		/**
		 * Whether overusing this eye can blind its wearer for a while (eternal eyes can't).
		 */
		public boolean supportsTemporaryBlindnessFatigue(ItemStack stack) {
			// Overridden where an eye can be fatigued. The base eye reports it can't.
			return false;
		}

		@Override
		public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
			return "quavivel:textures/sharinganhelmet.png";
		}

		@Override
		public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
			super.m_7373_(stack, level, tooltip, flag);
			if (isBlinded(stack))
				tooltip.add(Component.m_237115_("tooltip.sharingan.blinded").m_130940_(ChatFormatting.DARK_GRAY));
		}
	}

	private static class SharinganMaterial implements ArmorMaterial {
		@Override
		public int m_266425_(ArmorItem.Type type) {
			// 1024 durability for every piece. This is the maximum that isVisionBlocked compares
			// damage against.
			return 1024;
		}

		@Override
		public int m_7366_(ArmorItem.Type type) {
			// Only the helmet gives armour: 2 points.
			return type == ArmorItem.Type.HELMET ? 2 : 0;
		}

		@Override
		public int m_6646_() {
			return 0;
		}

		@Override
		public SoundEvent m_7344_() {
			return SoundEvents.f_271165_;
		}

		@Override
		public Ingredient m_6230_() {
			// Air as the repair ingredient, so nothing repairs the eye.
			return Ingredient.m_43929_(new ItemLike[] { Items.f_41852_ });
		}

		@Override
		public String m_6082_() {
			return "quavivel:sharingan";
		}

		@Override
		public float m_6651_() {
			return 0.0F;
		}

		@Override
		public float m_6649_() {
			return 0.0F;
		}
	}
}
