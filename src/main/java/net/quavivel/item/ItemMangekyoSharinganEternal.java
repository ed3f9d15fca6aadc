/*
 * Defines the eternal Mangekyo helmet item and its armor material. While the helmet is worn,
 * onArmorTick runs the parent tick, applies a short hidden potion effect and ticks any active
 * Kamui through ProcedureKamuiJikukanIdo. The dojutsu passive tick applies the same effect but
 * does not tick Kamui. Once every 20 ticks while the helmet sits in a player's inventory, it takes
 * one item from each other sharingan stack registered to the same owner UUID. The private material
 * class supplies fixed armor numbers for every piece type.
 */
package net.quavivel.item;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.quavivel.init.ModItems;
import net.quavivel.procedure.ProcedureKamuiJikukanIdo;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Eternal Mangekyo dojutsu: applies a passive effect while worn and ticks active Kamui.
 */
public class ItemMangekyoSharinganEternal {
	/**
	 * One shared material instance backs every Base constructed, so all eternal helmets report
	 * identical armor values.
	 */
	private static final ArmorMaterial MATERIAL = new MangekyoSharinganEternalMaterial();

	public static class Base extends ItemSharingan.Base {
		public Base() {
			super(MATERIAL);
		}

		@Override
		public void onArmorTick(ItemStack itemstack, Level world, Player entity) {
			super.onArmorTick(itemstack, world, entity);
			tickEternalPassive(world, entity);
			// Kamui is ticked only when m_5776_ is false, the same guard tickEternalPassive uses,
			// so the effect and the Kamui tick run on the same side of the game.
			if (!world.m_5776_()) {
				ProcedureKamuiJikukanIdo.tickActiveKamui(entity);
			}
		}

		@Override
		public void onDojutsuPassiveTick(ItemStack itemstack, Level world, Player entity) {
			super.onDojutsuPassiveTick(itemstack, world, entity);
			tickEternalPassive(world, entity);
		}

		/**
		 * Shared by the worn tick and the dojutsu passive tick so both paths grant the same
		 * effect. The instance lasts 2 ticks at amplifier 2 with both flags false, so it has to be
		 * reapplied every tick and lapses almost at once when neither path calls it.
		 */
		private void tickEternalPassive(Level world, Player entity) {
			if (!world.m_5776_()) {
				entity.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 2, 2, false, false));
			}
		}

		@Override
		public void m_6883_(ItemStack itemstack, Level world, Entity entity, int slot, boolean selected) {
			super.m_6883_(itemstack, world, entity, slot, selected);
			// Non-players are ignored, and tickCount modulo 20 limits the scan to one tick in
			// twenty; at tick 40 it runs, at tick 41 it returns.
			if (!(entity instanceof Player player) || entity.f_19797_ % 20 != 0) {
				return;
			}

			UUID eternalOwner = getOwnerId(itemstack);
			// A helmet with no owner UUID consumes nothing, since there is no owner to match.
			if (eternalOwner == null) {
				return;
			}
			// Consume every other sharingan the player carries that belongs to the same owner
			for (ItemStack otherStack : ProcedureUtils.getAllItemsOfSubType(player, ItemSharingan.Base.class)) {
				// Other eternal helmets are skipped, so two eternal helmets with the same owner
				// never consume each other.
				if (otherStack.m_150930_(ModItems.MANGEKYO_SHARINGAN_ETERNAL_HELMET.get())) {
					continue;
				}
				// Stacks whose item is not an ItemDojutsu.Base, or whose owner differs or is null,
				// are left alone. A match loses one count per scan, so a stack of three is gone
				// after three scans, about 60 ticks.
				if (otherStack.m_41720_() instanceof ItemDojutsu.Base base && eternalOwner.equals(base.getOwnerId(otherStack))) {
					otherStack.m_41774_(1);
				}
			}
		}

		@Override
		public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
			// The texture path is fixed, whatever the stack, slot or layer type.
			return "quavivel:textures/mangekyosharinganhelmet_eternal.png";
		}

		@Override
		public boolean m_41465_() {
			return false;
		}

		@Override
		public boolean m_142522_(ItemStack stack) {
			return false;
		}

		@Override
		public void m_7373_(ItemStack stack, @Nullable Level worldIn, List<Component> tooltip, TooltipFlag flagIn) {
			super.m_7373_(stack, worldIn, tooltip, flagIn);
			// Three lines follow the parent's tooltip, each an italic special-jutsu key joined by
			// a gray separator to a gray jutsu name.
			tooltip.add(Component.m_237115_("key.mcreator.specialjutsu1").m_130940_(ChatFormatting.ITALIC)
					.m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
					.m_7220_(Component.m_237115_("tooltip.mangekyo.amaterasu.jutsu1").m_130940_(ChatFormatting.GRAY)));
			tooltip.add(Component.m_237115_("key.mcreator.specialjutsu2").m_130940_(ChatFormatting.ITALIC)
					.m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
					.m_7220_(Component.m_237115_("entity.susanooclothed.name").m_130940_(ChatFormatting.GRAY)));
			tooltip.add(Component.m_237115_("key.mcreator.specialjutsu3").m_130940_(ChatFormatting.ITALIC)
					.m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
					.m_7220_(Component.m_237115_("tooltip.mangekyo.eternal.kamui.jutsu3").m_130940_(ChatFormatting.GRAY)));
		}

		@Override
		public Component m_7626_(ItemStack stack) {
			// The parent's display name is kept and only styled red.
			return super.m_7626_(stack).m_6881_().m_130940_(ChatFormatting.RED);
		}
	}

	/**
	 * Every method returns a constant. Only the per-type value varies, from 2 for HELMET up to 10
	 * for BOOTS.
	 */
	private static class MangekyoSharinganEternalMaterial implements ArmorMaterial {
		@Override
		public int m_266425_(ArmorItem.Type type) {
			return 1024;
		}

		@Override
		public int m_7366_(ArmorItem.Type type) {
			// The switch lists all four ArmorItem.Type constants, which is why it needs no default
			// branch.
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
			return "quavivel:sasuke_";
		}

		@Override
		public float m_6651_() {
			return 2f;
		}

		@Override
		public float m_6649_() {
			return 0f;
		}
	}

	/**
	 * The private constructor keeps the holder class from being instantiated outside itself.
	 */
	private ItemMangekyoSharinganEternal() {
	}
}
