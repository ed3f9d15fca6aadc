package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.core.QuavivelVariables;
import net.quavivel.init.ModItems;

/**
 * The Rinnegan: its six paths are chosen with the stack's "which_path" (0 Chibaku Tensei, 1
 * Asura, 2 Animal, 3 Preta, 4 Naraka, 5 Outer), and each path's technique costs the chakra given
 * here — the listed cost for the eye's owner, three times that for anyone else, and nothing can
 * pay it without a Rinnegan in use.
 */
public class ItemRinnegan {
	/**
	 * Read as a double and truncated to an int wherever the path is checked.
	 */
	public static final String WHICH_PATH_KEY = "which_path";
	public static final int ASURA_PATH = 1;
	public static final String TEMPORARY_ASURA_KEY = "TemporaryAsuraLoadout";
	/** Player flag: the eye cast with is a Rinnegan (what lets the player see Limbo clones). */
	public static final String RINNEGAN_ACTIVE_KEY = "RinneganActive";
	/**
	 * Base costs for the eye's owner. Anyone else pays three times as much: Chibaku Tensei costs
	 * 6000 instead of 2000.
	 */
	private static final double SHINRATENSEI_CHAKRA_USAGE = 100.0D;
	private static final double CHIBAKUTENSEI_CHAKRA_USAGE = 2000.0D;
	private static final double ANIMAL_PATH_CHAKRA_USAGE = 50.0D;
	private static final double PRETA_PATH_CHAKRA_USAGE = 20.0D;
	private static final double NARAKA_PATH_CHAKRA_USAGE = 100.0D;
	private static final double PAIN_PATH_CHAKRA_USAGE = 200.0D;
	private static final double OUTER_PATH_CHAKRA_USAGE = 1000.0D;
	private static final ArmorMaterial MATERIAL = new RinneganMaterial();

	private ItemRinnegan() {
	}

	/**
	 * A Rinnegan eye that carries the six paths (the Tenseigan shares the item base but not the
	 * paths).
	 */
	public static boolean isRinneganPowerStack(@Nullable ItemStack stack) {
		// False for null, empty, non-Rinnegan items and any Tenseigan.
		return stack != null && !stack.m_41619_() && stack.m_41720_() instanceof Base
				&& !(stack.m_41720_() instanceof ItemTenseigan.Base);
	}

	public static boolean wearingRinnegan(@Nullable LivingEntity entity) {
		return ItemDojutsu.isWearing(entity, ItemRinnegan::isRinneganPowerStack);
	}

	public static boolean isRinnesharinganActivated(@Nullable ItemStack stack) {
		// A stack without a tag is never activated.
		return stack != null && stack.m_41782_() && stack.m_41783_().m_128471_(QuavivelVariables.RINNESHARINGAN_ACTIVATED);
	}

	public static boolean wearingRinnesharingan(@Nullable LivingEntity entity) {
		return ItemDojutsu.isWearing(entity, stack -> stack.m_41720_() instanceof Base && isRinnesharinganActivated(stack));
	}

	public static boolean isTemporaryAsuraLoadout(@Nullable ItemStack stack) {
		return stack != null && stack.m_41782_() && stack.m_41783_().m_128471_(TEMPORARY_ASURA_KEY);
	}

	/**
	 * The Asura path is on while the eye the player casts with is an owned Rinnegan set to it.
	 */
	public static boolean isAsuraPathActive(@Nullable Player player) {
		if (player == null)
			return false;
		ItemStack eye = ItemDojutsu.getCastingEye(player);
		// All three must hold: a Rinnegan in the casting eye, owned by this player, with a tag
		// whose path is 1.
		return isRinneganPowerStack(eye) && ((Base) eye.m_41720_()).isOwner(eye, player)
				&& eye.m_41783_() != null && (int) eye.m_41783_().m_128459_(WHICH_PATH_KEY) == ASURA_PATH;
	}

	private static double pathUsage(LivingEntity entity, double usage) {
		ItemStack eye = ItemDojutsu.getCastingEye(entity);
		if (!isRinneganPowerStack(eye))
			return Double.MAX_VALUE;
		return ((Base) eye.m_41720_()).isOwner(eye, entity) ? usage : usage * 3.0D;
	}

	public static double getShinratenseiChakraUsage(LivingEntity entity) {
		return pathUsage(entity, SHINRATENSEI_CHAKRA_USAGE);
	}

	public static double getChibaukutenseiChakraUsage(LivingEntity entity) {
		return pathUsage(entity, CHIBAKUTENSEI_CHAKRA_USAGE);
	}

	public static double getAnimalPathChakraUsage(LivingEntity entity) {
		return pathUsage(entity, ANIMAL_PATH_CHAKRA_USAGE);
	}

	public static double getPretaPathChakraUsage(LivingEntity entity) {
		return pathUsage(entity, PRETA_PATH_CHAKRA_USAGE);
	}

	public static double getNarakaPathChakraUsage(LivingEntity entity) {
		return pathUsage(entity, NARAKA_PATH_CHAKRA_USAGE);
	}

	public static double getPainPathChakraUsage(LivingEntity entity) {
		return pathUsage(entity, PAIN_PATH_CHAKRA_USAGE);
	}

	public static double getOuterPathChakraUsage(LivingEntity entity) {
		return pathUsage(entity, OUTER_PATH_CHAKRA_USAGE);
	}

	public static class Base extends ItemDojutsu.Base {
		public Base() {
			this(MATERIAL);
		}

		public Base(ArmorMaterial material) {
			super(material);
		}

		/**
		 * With the Asura path chosen, the owner wears the Asura armour (when the chest is free)
		 * and carries the Asura cannon; both are marked temporary and go when the path does.
		 */
		@Override
		public void onArmorTick(ItemStack stack, Level level, Player player) {
			super.onArmorTick(stack, level, player);
			// Nothing is handed out on the client or while another path is chosen.
			if (level.m_5776_() || !isAsuraPathActive(player))
				return;
			// Given only into an empty chest slot, so worn chest armour is never replaced.
			if (player.m_6844_(EquipmentSlot.CHEST).m_41619_()) {
				ItemStack armor = new ItemStack(ModItems.ASURAPATHARMORBODY.get());
				armor.m_41784_().m_128379_(TEMPORARY_ASURA_KEY, true);
				player.m_8061_(EquipmentSlot.CHEST, armor);
			}
			if (!player.m_150109_().m_36063_(new ItemStack(ModItems.ASURA_CANON.get()))) {
				ItemStack cannon = new ItemStack(ModItems.ASURA_CANON.get());
				cannon.m_41784_().m_128379_(TEMPORARY_ASURA_KEY, true);
				// If the inventory can't take the cannon, the next call tries again.
				player.m_150109_().m_36054_(cannon);
			}
		}

		/**
		 * Temporary Asura armour is taken off as soon as the Asura path isn't active.
		 */
		public static void handleAsuraPathArmorTick(ItemStack stack, Level level, Player player) {
			// Only temporary Asura items are removed, on the server, once the path is off.
			if (level.m_5776_() || !isTemporaryAsuraLoadout(stack) || isAsuraPathActive(player))
				return;
			// Compared by reference, so the chest is cleared only when this very stack is worn
			// there.
			if (player.m_6844_(EquipmentSlot.CHEST) == stack)
				player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
			// Shrinks by the stack's own count, emptying it wherever it lies.
			stack.m_41774_(stack.m_41613_());
		}

		/**
		 * An eye with the Rinnesharingan awakened grants strength, speed and resistance while it
		 * is worn; the short effects lapse as soon as it isn't.
		 */
		public static void applyRinnesharinganLoadoutTick(ItemStack stack, Player player) {
			if (!isRinnesharinganActivated(stack))
				return;
			// 22 ticks, a little over a second, so the effects lapse soon after the calls stop.
			// Amplifiers 3, 2 and 1 are levels IV, III and II.
			player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 22, 3, false, false));
			player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 22, 2, false, false));
			player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 22, 1, false, false));
		}

		@Override
		public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
			return isRinnesharinganActivated(stack) ? "quavivel:textures/rinnesharinganhelmet.png"
					: "quavivel:textures/rinneganhelmet.png";
		}

		@Override
		public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
			super.m_7373_(stack, level, tooltip, flag);
			// A stack without a tag shows path 0; the path number is appended to the translation
			// key.
			int path = stack.m_41782_() ? (int) stack.m_41783_().m_128459_(WHICH_PATH_KEY) : 0;
			tooltip.add(Component.m_237115_("chattext.rinnegan.path" + path).m_130940_(ChatFormatting.LIGHT_PURPLE));
		}
	}

	/**
	 * Keeps the player's Rinnegan flag to whether the eye they cast with is a Rinnegan, written
	 * when that changes (eye put in or taken out, dojutsu switched on or off).
	 */
	@Mod.EventBusSubscriber(modid = "voidscythe")
	public static class ActiveFlag {
		@SubscribeEvent
		public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
			if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_())
				return;
			boolean active = isRinneganPowerStack(ItemDojutsu.getCastingEye(event.player));
			// Written only when the value changes.
			if (event.player.getPersistentData().m_128471_(RINNEGAN_ACTIVE_KEY) != active)
				event.player.getPersistentData().m_128379_(RINNEGAN_ACTIVE_KEY, active);
		}
	}

	private static class RinneganMaterial implements ArmorMaterial {
		@Override
		public int m_266425_(ArmorItem.Type type) {
			// The same durability for every armour type.
			return 1024;
		}

		@Override
		public int m_7366_(ArmorItem.Type type) {
			// Armour points on the helmet only.
			return type == ArmorItem.Type.HELMET ? 3 : 0;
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
			return "quavivel:rinnegan";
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
