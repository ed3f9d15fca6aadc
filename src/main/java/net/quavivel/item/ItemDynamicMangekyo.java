/*
 * Defines the dynamic Mangekyo helmet items. Each Profile constant pairs an id with up to three
 * ability keys. A Base item built from one profile takes its color, helmet texture path, display
 * name and tooltip lines from that profile. The color comes from the Susanoo profile that has the
 * same id. Only MADARA_EMS counts as eternal, which turns off temporary blindness fatigue and the
 * last two boolean overrides and shows the name in light purple instead of red. Every Base shares
 * one armor material instance.
 */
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
import net.minecraft.world.level.Level;
import net.quavivel.susanoo.SusanooMastery;
import net.quavivel.susanoo.SusanooProfiles;

public final class ItemDynamicMangekyo {
	/**
	 * A single material instance, created when the class loads and passed to every Base
	 * constructor.
	 */
	private static final ArmorMaterial MATERIAL = new DynamicMangekyoMaterial();

	public enum Profile {
		NAKA("naka", "kuroyume", "susanoo", "forbidden"),
		NAORI("naori", "izanami", "susanoo", "transcribe_izanami"),
		RAI("rai", "raijin", "susanoo", "forbidden"),
		BARU("baru", "kuro_hokai", "susanoo", "forbidden"),
		ITACHI("itachi", "tsukuyomi", "amaterasu", "susanoo"),
		MADARA("madara", "limbo", "susanoo", "forbidden"),
		IZUNA("izuna", "time_rewind", "susanoo", "forbidden"),
		SHISUI("shisui", "kotoamatsukami", "susanoo", "forbidden"),
		INDRA("indra", "susanoo_indra", "amaterasu", "hinokagutsuchi"),
		FUGAKU("fugaku", "bishamonten", "susanoo", "forbidden"),
		NANASHI("nanashi", "amaterasu", "tsukuyomi", "yachihoko"),
		MADARA_EMS("madara_ems", "time_rewind", "susanoo", "dual_limbo");

		private final String id;
		private final String[] abilities;

		/**
		 * Ability keys are stored in slot order, so slot 1 maps to index 0 of abilities.
		 */
		Profile(String id, String... abilities) {
			this.id = id;
			this.abilities = abilities;
		}

		public String id() {
			return id;
		}

		/**
		 * The Susanoo profile is looked up by this id on every call, so the color is never stored
		 * here.
		 */
		public int susanooColor() {
			return SusanooProfiles.byId(id).fixedFlameColor();
		}

		/**
		 * Slots outside 1..abilities.length give an empty string, which the tooltip loop skips.
		 * For example, ITACHI.ability(2) is "amaterasu", while ability(0) and ability(4) are both
		 * "".
		 */
		public String ability(int slot) {
			return slot < 1 || slot > abilities.length ? "" : abilities[slot - 1];
		}

		public boolean eternal() {
			return this == MADARA_EMS;
		}
	}

	public static final class Base extends ItemSharingan.Base {
		private final Profile profile;

		public Base(Profile profile) {
			super(MATERIAL);
			this.profile = profile;
		}

		public Profile profile() {
			return profile;
		}

		@Override
		public boolean supportsTemporaryBlindnessFatigue(ItemStack itemstack) {
			return !profile.eternal();
		}

		@Override
		public void setOwner(ItemStack itemstack, LivingEntity entityIn) {
			super.setOwner(itemstack, entityIn);
			// The color is written into the stack only when the owner's level is not client side,
			// after the parent has recorded the owner.
			if (!entityIn.m_9236_().m_5776_())
				setColor(itemstack, profile.susanooColor());
		}

		@Override
		public int getColor(ItemStack stack) {
			// Returns the profile color whatever is stored on the stack, so the value written by
			// setOwner never changes what this reports.
			return profile.susanooColor();
		}

		@Override
		public String getArmorTexture(ItemStack itemstack, Entity entity, EquipmentSlot slot, String type) {
			// MADARA_EMS has a fixed texture under ems. Every other profile builds its path from
			// its id, so NAKA gives quavivel:textures/ms/naka_mangekyo_helmet.png.
			if (profile == Profile.MADARA_EMS)
				return "quavivel:textures/ems/madara_ems_helmet.png";
			return "quavivel:textures/ms/" + profile.id() + "_mangekyo_helmet.png";
		}

		@Override
		public void m_7373_(ItemStack itemstack, @Nullable Level world, List<Component> list,
				TooltipFlag flag) {
			super.m_7373_(itemstack, world, list, flag);
			// Shows the stack's current Susanoo mastery xp against its maximum.
			list.add(Component.m_237110_("tooltip.quavivel.susanoo_mastery",
					SusanooMastery.getXp(itemstack), SusanooMastery.maxXp(itemstack))
					.m_130940_(ChatFormatting.GOLD));
			// Each filled slot adds one line that joins the slot's key label to the translated
			// ability name.
			for (int i = 1; i <= 3; i++) {
				String ability = profile.ability(i);
				if (ability.isBlank())
					continue;
				list.add(Component.m_237115_("key.mcreator.specialjutsu" + i)
						.m_130940_(ChatFormatting.ITALIC)
						.m_7220_(Component.m_237113_(": ")
								.m_130940_(ChatFormatting.GRAY))
						.m_7220_(Component.m_237115_(
								"jutsu.quavivel.dynamic_dojutsu." + ability)
								.m_130940_(ChatFormatting.GRAY)));
			}
			// ITACHI, INDRA and MADARA_EMS get one extra hint line, and none of the three lists a
			// "forbidden" ability key.
			if (profile == Profile.ITACHI || profile == Profile.INDRA
					|| profile == Profile.MADARA_EMS)
				list.add(Component.m_237115_(
						"tooltip.quavivel.dynamic_dojutsu.shift_c_forbidden")
						.m_130940_(ChatFormatting.DARK_GRAY));
		}

		@Override
		public Component m_7626_(ItemStack stack) {
			// The translation key is built from the profile id, so RAI uses
			// item.quavivel.dynamic_mangekyo.rai.
			return Component
					.m_237115_("item.quavivel.dynamic_mangekyo." + profile.id())
					.m_130940_(profile.eternal()
							? ChatFormatting.LIGHT_PURPLE
							: ChatFormatting.RED);
		}

		@Override
		public boolean m_41465_() {
			// Returns false for the eternal profile and true for all others.
			return !profile.eternal();
		}

		@Override
		public boolean m_142522_(ItemStack stack) {
			// Always false for the eternal profile; for other profiles the parent decides.
			return !profile.eternal() && super.m_142522_(stack);
		}
	}

	private static final class DynamicMangekyoMaterial implements ArmorMaterial {
		/**
		 * Returns the same value for every armor type.
		 */
		@Override
		public int m_266425_(ArmorItem.Type slot) {
			return 1024;
		}

		@Override
		public int m_7366_(ArmorItem.Type slot) {
			// The switch covers all four armor types, so it needs no default branch.
			return switch (slot) {
				case HELMET -> 2;
				case CHESTPLATE -> 5;
				case LEGGINGS -> 6;
				case BOOTS -> 10;
			};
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
			return Ingredient.m_43929_(Items.f_41852_);
		}

		@Override
		public String m_6082_() {
			return "quavivel:dynamic_mangekyo";
		}

		@Override
		public float m_6651_() {
			return 1;
		}

		@Override
		public float m_6649_() {
			return 0;
		}
	}

	/**
	 * The constructor is private: the outer class only holds the enum, the item and the material.
	 */
	private ItemDynamicMangekyo() {
	}
}
