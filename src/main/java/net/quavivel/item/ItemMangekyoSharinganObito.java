/*
 * Defines Obito's Mangekyo helmet item, its armor material and a three-state Kamui mode stored in
 * the stack's tag under kamui_mode. cycleKamuiMode advances the mode and shows a translated
 * message, and getKamuiMode reads it back, treating out-of-range values as 0. While the helmet is
 * worn and m_5776_ is false, onArmorTick sets the player's flight permission from the current
 * dimension and from permanent sources. It pushes an ability update only when a flag changed, then
 * ticks active Kamui.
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.quavivel.entity.EntitySevenTails;
import net.quavivel.procedure.ProcedureKamuiJikukanIdo;
import net.quavivel.world.WorldKamuiDimension;

/**
 * Obito's Mangekyo dojutsu item.
 * Allows flight inside the Kamui dimension and ticks active Kamui.
 */
public class ItemMangekyoSharinganObito {
	private static final ArmorMaterial MATERIAL = new MangekyoSharinganObitoMaterial();
	/**
	 * The reader and the writer both use this key, which is how a cycled mode persists on the
	 * stack.
	 */
	public static final String KAMUI_MODE = "kamui_mode";

	public static int getKamuiMode(ItemStack stack) {
		// A stack with no tag is mode 0, and reading never creates a tag.
		if (!stack.m_41782_()) return 0;
		int mode = stack.m_41783_().m_128451_(KAMUI_MODE);
		// Values outside 0..2, such as a stored 7 or -1, fall back to 0.
		return mode >= 0 && mode <= 2 ? mode : 0;
	}

	public static void cycleKamuiMode(Player player, ItemStack stack) {
		// A null player, an empty stack or a stack holding another item leaves the tag untouched.
		if (player == null || stack.m_41619_() || !(stack.m_41720_() instanceof ItemMangekyoSharinganObito.Base)) return;
		int mode = getKamuiMode(stack) + 1;
		// Wraps 2 back to 0, so repeated calls give 0, 1, 2, 0.
		if (mode > 2) mode = 0;
		stack.m_41784_().m_128405_(KAMUI_MODE, mode);
		// The message key is the new mode appended to chattext.kamui.mode, so mode 1 gives
		// chattext.kamui.mode1.
		player.m_5661_(
				net.minecraft.network.chat.Component.m_237115_("chattext.kamui.mode" + mode), true);
	}

	public static class Base extends ItemSharingan.Base {
		public Base() {
			super(MATERIAL);
		}

		@Override
		public boolean supportsTemporaryBlindnessFatigue(ItemStack stack) {
			// Returns true for every stack, opting this helmet into whatever the parent gates on
			// supportsTemporaryBlindnessFatigue.
			return true;
		}

		@Override
		public void onArmorTick(ItemStack itemstack, Level world, Player entity) {
			super.onArmorTick(itemstack, world, entity);
			if (!world.m_5776_()) {
				boolean kamuiFlight = WorldKamuiDimension.isKamuiDimension(world);
				// Flight is permanent for a player whose f_35937_ ability is set, who is m_5833_,
				// or who is a Seven Tails jinchuriki. These players keep flight outside the Kamui
				// dimension as well.
				boolean permanentFlight = entity.m_150110_().f_35937_
						|| entity.m_5833_()
						|| EntitySevenTails.isSevenTailsJinchuriki(entity);
				boolean mayfly = permanentFlight || kamuiFlight;
				// changed is taken before the write, so it records whether the permission actually
				// changed.
				boolean changed = entity.m_150110_().f_35936_ != mayfly;
				entity.m_150110_().f_35936_ = mayfly;
				// When flight is not allowed, an active flying flag is also cleared, so the player
				// stops flying after leaving the Kamui dimension.
				if (!mayfly || (!kamuiFlight && !permanentFlight)) {
					if (entity.m_150110_().f_35935_) {
						entity.m_150110_().f_35935_ = false;
						changed = true;
					}
				}
				// m_6885_ is called only on a real transition, not on every tick.
				if (changed) {
					entity.m_6885_();
				}
				// Kamui is ticked after flight is settled, inside the same side guard.
				ProcedureKamuiJikukanIdo.tickActiveKamui(entity);
			}
		}

		@Override
		public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
			return "quavivel:textures/mangekyosharinganhelmet_obito.png";
		}

		@Override
		public Component m_7626_(ItemStack stack) {
			return super.m_7626_(stack).m_6881_().m_130940_(ChatFormatting.RED);
		}

		@Override
		public void m_7373_(ItemStack stack, @Nullable Level worldIn, List<Component> tooltip, TooltipFlag flagIn) {
			super.m_7373_(stack, worldIn, tooltip, flagIn);
			// Uses the same three-line layout as the eternal helmet, but the first line names the
			// Kamui jutsu and the third names the Kamui selector.
			tooltip.add(Component.m_237115_("key.mcreator.specialjutsu1").m_130940_(ChatFormatting.ITALIC)
					.m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
					.m_7220_(Component.m_237115_("tooltip.mangekyo.kamui.jutsu1").m_130940_(ChatFormatting.GRAY)));
			tooltip.add(Component.m_237115_("key.mcreator.specialjutsu2").m_130940_(ChatFormatting.ITALIC)
					.m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
					.m_7220_(Component.m_237115_("entity.susanooclothed.name").m_130940_(ChatFormatting.GRAY)));
			tooltip.add(Component.m_237115_("key.mcreator.specialjutsu3").m_130940_(ChatFormatting.ITALIC)
					.m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
					.m_7220_(Component.m_237115_("tooltip.mangekyo.kamui.selector").m_130940_(ChatFormatting.GRAY)));
		}
	}

	/**
	 * Matches the eternal material except for the name string and m_6651_, which returns 1f
	 * instead of 2f.
	 */
	private static class MangekyoSharinganObitoMaterial implements ArmorMaterial {
		@Override
		public int m_266425_(ArmorItem.Type type) {
			return 1024;
		}

		@Override
		public int m_7366_(ArmorItem.Type type) {
			return switch (type) {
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
			return "quavivel:mangekyosharingan_obito_";
		}

		@Override
		public float m_6651_() {
			return 1f;
		}

		@Override
		public float m_6649_() {
			return 0f;
		}
	}

	/**
	 * The private constructor keeps the holder class from being instantiated outside itself, so
	 * callers use only its statics and nested classes.
	 */
	private ItemMangekyoSharinganObito() {
	}
}
