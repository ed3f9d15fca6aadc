/*
 * Defines the three Tenseigan jutsu entries and the held item that runs the chakra mode. Use is
 * refused unless ItemTenseigan allows chakra mode. On each server tick while the item is held in
 * the main hand, maintainMode refreshes short buffs, spawns particles and keeps the mode chest and
 * leg armor equipped through equipModeArmor. Armor wear is mirrored into the mode stack's tag
 * under ChestArmorDamage and LegArmorDamage, so re-created armor resumes the same damage. Losing
 * access to the Tenseigan strips the armor and shrinks the stack, while broken armor puts the item
 * on a long cooldown instead.
 */
package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.Particles;
import net.quavivel.entity.EntityTenseiBakuGold;
import net.quavivel.entity.EntityTenseiBakuSilver;
import net.quavivel.entity.EntityTenseiganOrbs;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModItems;
import net.quavivel.procedure.ProcedureUtils;

public final class ItemTenseiganChakraMode {
	/**
	 * Each entry's index picks its slot in defaultCooldownMap in the RangedItem constructor.
	 */
	public static final ItemJutsu.JutsuEnum CHAKRA_ORBS = new ItemJutsu.JutsuEnum(0, "tenseigangun", 'S', 10, new EntityTenseiganOrbs.Jutsu());
	public static final ItemJutsu.JutsuEnum SILVER_BLAST = new ItemJutsu.JutsuEnum(1, "tensei_baku_silver", 'S', 50, new EntityTenseiBakuSilver.Jutsu());
	public static final ItemJutsu.JutsuEnum GOLD_BLAST = new ItemJutsu.JutsuEnum(2, "tensei_baku_gold", 'S', 60, new EntityTenseiBakuGold.Jutsu());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.TENSEIGAN, CHAKRA_ORBS, SILVER_BLAST, GOLD_BLAST);
			// All three jutsu get a zero default cooldown, replacing whatever value the base
			// constructor stored.
			defaultCooldownMap[CHAKRA_ORBS.index] = 0;
			defaultCooldownMap[SILVER_BLAST.index] = 0;
			defaultCooldownMap[GOLD_BLAST.index] = 0;
		}

		@Override
		public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
			ItemStack stack = player.m_21120_(hand);
			// The check runs before the base use logic. The message is sent only from the server
			// side, so it shows once, and the true flag puts it on the action bar.
			if (!ItemTenseigan.canUseChakraMode(player)) {
				if (!world.m_5776_())
					player.m_5661_(Component.m_237115_("chattext.quavivel.tenseigan.mode_requires_tenseigan"), true);
				return new InteractionResultHolder<>(InteractionResult.FAIL, stack);
			}
			return super.m_7203_(world, player, hand);
		}

		@Override
		public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
			super.m_6883_(stack, level, entity, slot, selected);
			// All mode upkeep runs on the server and needs a player as the holder.
			if (level.m_5776_() || !(entity instanceof Player player))
				return;

			ItemStack tenseigan = ItemTenseigan.getActiveTenseigan(player);
			// This runs wherever the stack sits in the inventory, so losing the Tenseigan removes
			// the loadout even when this item is not held.
			if (!ItemTenseigan.canUseChakraMode(tenseigan, player)) {
				shrinkTenseiganModeLoadout(player, stack);
				return;
			}

			// Only the stack in the main hand keeps the mode running. Anywhere else in the
			// inventory it does nothing more.
			if (!player.m_21205_().equals(stack))
				return;

			maintainMode(player, stack);
		}

		private static void maintainMode(Player player, ItemStack modeStack) {
			Level level = player.m_9236_();
			// Fire is put out and fall distance zeroed every tick, so falls taken during the mode
			// deal no fall damage.
			player.m_20095_();
			player.f_19789_ = 0;
			// The 22-tick durations are renewed every tick, so the buffs stay active while the
			// item is held and lapse about a second after it leaves the main hand.
			player.m_7292_(new MobEffectInstance(ModEffects.FLIGHT.get(), 22, 1, false, false));
			player.m_7292_(new MobEffectInstance(ModEffects.FEATHER_FALLING.get(), 60, 5, false, false));
			player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 22, 2, false, false));
			player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 22, 4, false, false));
			player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 230, 0, false, false));
			ItemBijuCloak.applyEffects(player, 2, 0, 0.75f);

			// Every tenth tick this spawns a 20-particle burst at body height and a 10-particle
			// burst at head height.
			if (player.f_19797_ % 10 == 0) {
				Particles.spawnParticle(level, Particles.Types.SMOKE, player.m_20185_(), player.m_20186_() + 0.8,
						player.m_20189_(), 20, 0.15, 0.4, 0.15, 0.0, 0.1, 0.0, new int[] { 0x40B5FFF5, 20, 5, 240, player.m_19879_() });
				Particles.spawnParticle(level, Particles.Types.SMOKE, player.m_20185_(), player.m_20186_() + 1.55,
						player.m_20189_(), 10, 0.06, 0.1, 0.06, 0.0, 0.16, 0.0, new int[] { 0x40B5FFF5, 20, 5, 240, player.m_19879_() });
			}

			// Chest goes before legs. Each call either copies the worn piece's damage into the tag
			// or restores the piece with the stored damage.
			equipModeArmor(player, EquipmentSlot.CHEST, new ItemStack(ModItems.TENSEIGANBODY.get()),
					"ChestArmorDamage", modeStack);
			equipModeArmor(player, EquipmentSlot.LEGS, new ItemStack(ModItems.TENSEIGANLEGS.get()),
					"LegArmorDamage", modeStack);

			// broken mode armor: put the mode on cooldown, strip the armor and reset the stored damage
			if ((player.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.TENSEIGANBODY.get())
					&& player.m_6844_(EquipmentSlot.CHEST).m_41773_() >= player.m_6844_(EquipmentSlot.CHEST).m_41776_())
					|| (player.m_6844_(EquipmentSlot.LEGS).m_150930_(ModItems.TENSEIGANLEGS.get())
							&& player.m_6844_(EquipmentSlot.LEGS).m_41773_() >= player.m_6844_(EquipmentSlot.LEGS).m_41776_())) {
				// The mode item gets a 3600-tick cooldown. Both stored damages are reset so the
				// next activation restores undamaged armor instead of pieces that are already
				// broken.
				player.m_36335_().m_41524_(modeStack.m_41720_(), 3600);
				player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
				player.m_8061_(EquipmentSlot.LEGS, ItemStack.f_41583_);
				modeStack.m_41784_().m_128405_("ChestArmorDamage", 0);
				modeStack.m_41784_().m_128405_("LegArmorDamage", 0);
			}
		}

		/**
		 * If the slot already holds the mode piece, its current damage is copied into the tag and
		 * nothing else happens. Otherwise, when no matching piece is found in the inventory, the
		 * fresh stack takes the stored damage (for example 40 after earlier hits) and the equip
		 * sound and an 80-particle burst play. In both of those cases the piece is then placed
		 * through swapItemToSlot.
		 */
		private static void equipModeArmor(Player player, EquipmentSlot slot, ItemStack armor, String damageKey,
				ItemStack modeStack) {
			ItemStack current = player.m_6844_(slot);
			if (current.m_150930_(armor.m_41720_())) {
				modeStack.m_41784_().m_128405_(damageKey, current.m_41773_());
				return;
			}

			ItemStack matching = ProcedureUtils.getMatchingItemStack(player, armor.m_41720_());
			if (matching == null || matching.m_41619_()) {
				armor.m_41721_(modeStack.m_41784_().m_128451_(damageKey));
				// The sound is looked up at runtime and skipped if it is not registered.
				SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:charging_chakra"));
				if (sound != null)
					player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), sound,
							SoundSource.PLAYERS, 1.0f, 1.0f);
				// Each particle gets a random velocity between -0.5 and 0.5 on every axis.
				for (int i = 0; i < 80; i++) {
					Particles.spawnParticle(player.m_9236_(), Particles.Types.SMOKE, player.m_20185_(),
							player.m_20186_() + 0.8, player.m_20189_(), 1, 0.0, 0.0, 0.0,
							player.m_217043_().m_188500_() - 0.5, player.m_217043_().m_188500_() - 0.5,
							player.m_217043_().m_188500_() - 0.5, new int[] { 0x20B5FFF5, 30, 0, 240, player.m_19879_() });
				}
			}
			ProcedureUtils.swapItemToSlot(player, slot, armor);
		}

		/**
		 * Only slots holding the mode pieces are cleared, so unrelated armor stays. Shrinking by
		 * one removes the item when the stack holds a single item.
		 */
		private static void shrinkTenseiganModeLoadout(Player player, ItemStack modeStack) {
			if (player.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.TENSEIGANBODY.get()))
				player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
			if (player.m_6844_(EquipmentSlot.LEGS).m_150930_(ModItems.TENSEIGANLEGS.get()))
				player.m_8061_(EquipmentSlot.LEGS, ItemStack.f_41583_);
			if (!modeStack.m_41619_())
				modeStack.m_41774_(1);
		}

		/**
		 * This does server-side upkeep for a given stack. If the mode item is neither in the main
		 * hand nor selected through JutsuRowSwap, the stack is shrunk by one. Otherwise the same
		 * buffs as maintainMode are renewed, without flight or particles.
		 */
		public static void tickModeArmor(ItemStack stack, Level level, Player player) {
			if (level.m_5776_())
				return;

			if (!player.m_21205_().m_150930_(ModItems.TENSEIGAN_CHAKRA_MODE.get())
					&& !JutsuRowSwap.isSelectedJutsuItem(player, ModItems.TENSEIGAN_CHAKRA_MODE.get())) {
				stack.m_41774_(1);
				return;
			}

			player.m_20095_();
			player.f_19789_ = 0;
			player.m_7292_(new MobEffectInstance(ModEffects.FEATHER_FALLING.get(), 60, 5, false, false));
			player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 22, 2, false, false));
			player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 22, 4, false, false));
			player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 230, 0, false, false));
			ItemBijuCloak.applyEffects(player, 2, 0, 0.75f);
		}

		@Override
		public void m_7373_(ItemStack stack, @Nullable Level world, List<Component> tooltip, TooltipFlag flag) {
			super.m_7373_(stack, world, tooltip, flag);
			// This line is appended after the base tooltip lines.
			tooltip.add(Component.m_237115_("tooltip.quavivel.tenseigan_chakra_mode.controls"));
		}
	}

	private ItemTenseiganChakraMode() {
	}
}
