/*
 * Eye helpers check the entity's equipped eyes through ItemDojutsu predicates, and every chakra
 * price goes through usage, which reads the casting eye. Base is the wearable eye, and
 * ByakuganMaterial gives its armour values. showActiveByakuganVeins writes the vein countdown on
 * the eye stack and Base.onArmorTick counts it down, so the two share SHOW_VEINS_KEY.
 */
package net.quavivel.item;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.quavivel.core.QuavivelVariables;

/**
 * The Byakugan: activated with the "byakugan_activated" flag on its wearer, it shows veins for a
 * few seconds during Hyuga techniques, and prices those techniques — the listed cost for the
 * eye's owner, three times that for anyone else, unpayable without a Byakugan in use.
 */
public class ItemByakugan {
	/**
	 * Read as a boolean from the player's persistent data, not from the eye stack.
	 */
	public static final String ACTIVATED_KEY = "byakugan_activated";
	/**
	 * Stored on the eye stack's tag and removed once it runs out, so a missing key means no veins.
	 */
	public static final String SHOW_VEINS_KEY = "ByakuganShowVeinsSeconds";
	private static final double BYAKUGAN_CHAKRA_USAGE = 2.0D;
	private static final ArmorMaterial MATERIAL = new ByakuganMaterial();

	private ItemByakugan() {
	}

	private static boolean isByakugan(ItemStack stack) {
		// Any subclass of Base counts; a null stack gives false.
		return stack != null && stack.m_41720_() instanceof Base;
	}

	public static boolean isWearing(@Nullable LivingEntity entity) {
		return ItemDojutsu.isWearing(entity, ItemByakugan::isByakugan);
	}

	public static boolean isRinnesharinganActivated(@Nullable ItemStack stack) {
		return stack != null && stack.m_41782_() && stack.m_41783_().m_128471_(QuavivelVariables.RINNESHARINGAN_ACTIVATED);
	}

	public static boolean wearingRinnesharingan(@Nullable LivingEntity entity) {
		// The same equipped eye must be a Byakugan and carry the Rinnesharingan flag.
		return ItemDojutsu.isWearing(entity, stack -> isByakugan(stack) && isRinnesharinganActivated(stack));
	}

	/**
	 * The Byakugan is switched on and one of the equipped eyes is a Byakugan the player owns.
	 */
	public static boolean hasActiveOwnedByakuganInAnyEye(@Nullable Player player) {
		// Needs the player's flag and also an equipped Byakugan whose isOwner accepts this player,
		// so wearing someone else's eye fails.
		return player != null && player.getPersistentData().m_128471_(ACTIVATED_KEY)
				&& ItemDojutsu.isWearing(player, stack -> isByakugan(stack) && ((Base) stack.m_41720_()).isOwner(stack, player));
	}

	/**
	 * Marks the Byakugan in use so its veins show for the given seconds.
	 */
	public static void showActiveByakuganVeins(Player player, int seconds) {
		ItemStack eye = ItemDojutsu.getCastingEye(player);
		// Falls back to the head slot; if neither holds a Byakugan, nothing is written.
		if (!isByakugan(eye))
			eye = player.m_6844_(EquipmentSlot.HEAD);
		// Keeps the larger of the new and the remaining seconds: 5 left and a call with 3 keeps 5.
		if (isByakugan(eye))
			eye.m_41784_().m_128405_(SHOW_VEINS_KEY, Math.max(seconds, eye.m_41784_().m_128451_(SHOW_VEINS_KEY)));
	}

	private static double usage(LivingEntity entity, double usage) {
		ItemStack eye = ItemDojutsu.getCastingEye(entity);
		if (!isByakugan(eye))
			return Double.MAX_VALUE;
		// With BYAKUGAN_CHAKRA_USAGE 2.0 the owner pays 2.0 and another wearer 6.0.
		return ((Base) eye.m_41720_()).isOwner(eye, entity) ? usage : usage * 3.0D;
	}

	public static double getByakuganChakraUsage(LivingEntity entity) {
		return usage(entity, BYAKUGAN_CHAKRA_USAGE);
	}

	public static double getKushoChakraUsage(LivingEntity entity) {
		// The base cost comes from the taijutsu entry, so changing it there changes this price
		// too.
		return usage(entity, ItemTaijutsu.HAKKEKUSHO.chakraUsage);
	}

	public static double getRokujuyonshoChakraUsage(LivingEntity entity) {
		return usage(entity, ItemTaijutsu.ROKUJUYONSHO.chakraUsage);
	}

	public static double getKaitenChakraUsage(LivingEntity entity) {
		return usage(entity, ItemTaijutsu.KAITEN.chakraUsage);
	}

	public static class Base extends ItemDojutsu.Base {
		public Base() {
			this(MATERIAL);
		}

		public Base(ArmorMaterial material) {
			super(material);
		}

		/**
		 * While switched on the Byakugan gives night vision; the veins timer runs down once a
		 * second.
		 */
		@Override
		public void onArmorTick(ItemStack stack, Level level, Player player) {
			// The parent tick runs on both sides before the server-only part below.
			super.onArmorTick(stack, level, player);
			if (level.m_5776_())
				return;
			if (player.getPersistentData().m_128471_(ACTIVATED_KEY))
				player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 220, 0, false, false));
			// Counts down once every 20 ticks of the player's age, that is once a second.
			if (player.f_19797_ % 20 == 0 && stack.m_41782_() && stack.m_41783_().m_128441_(SHOW_VEINS_KEY)) {
				int left = stack.m_41783_().m_128451_(SHOW_VEINS_KEY) - 1;
				// A value of 3 becomes 2, and a value of 1 removes the key instead of storing 0.
				if (left <= 0)
					stack.m_41783_().m_128473_(SHOW_VEINS_KEY);
				else
					stack.m_41783_().m_128405_(SHOW_VEINS_KEY, left);
			}
		}

		@Override
		public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
			// The same texture for every stack and slot.
			return "quavivel:textures/byakuganhelmet.png";
		}
	}

	private static class ByakuganMaterial implements ArmorMaterial {
		@Override
		public int m_266425_(ArmorItem.Type type) {
			return 1024;
		}

		@Override
		public int m_7366_(ArmorItem.Type type) {
			// Only the helmet type gets 2.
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
			return Ingredient.m_43929_(new ItemLike[] { Items.f_41852_ });
		}

		@Override
		public String m_6082_() {
			return "quavivel:byakugan";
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
