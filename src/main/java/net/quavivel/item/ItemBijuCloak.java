package net.quavivel.item;

import net.minecraft.resources.ResourceLocation;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.quavivel.Particles;
import net.quavivel.entity.EntityBijuManager;

/**
 * The tailed-beast chakra cloak a jinchuriki wears: head, body and legs pieces. Each piece carries
 * the beast's tails, the cloak level, how many tails the host has unlocked and the cloak's xp;
 * worn as a full set it empowers the host, and the longer it is worn the more solid it looks.
 */
public class ItemBijuCloak extends ArmorItem {
	public static final String TAILS_KEY = "Tails";
	public static final String LEVEL_KEY = "BijuCloakLevel";
	public static final String UNLOCKED_TAILS_KEY = "BijuUnlockedTails";
	public static final String XP_KEY = "BijuCloakXp";
	/**
	 * These two keys live in the player's persistent data, not on the stack.
	 */
	private static final String WEARING_TICKS_KEY = "quavivel:bijuCloakWearingTicks";
	private static final String WEARING_LAST_TICK_KEY = "quavivel:bijuCloakLastTick";
	/** Cloak xp from which its host controls the cloak at a level. */
	public static final int CONTROLLED_XP = 800;
	private static final ArmorMaterial MATERIAL = new CloakMaterial();

	public ItemBijuCloak(ArmorItem.Type type) {
		super(MATERIAL, type, new Item.Properties().m_41487_(1));
	}

	/**
	 * With no tag a stack reads 0 tails, level 1, unlocked tails equal to its tails, and 0 xp.
	 */
	public static int getTails(ItemStack stack) {
		return stack.m_41782_() ? stack.m_41783_().m_128451_(TAILS_KEY) : 0;
	}

	/**
	 * The cloak level, 1 unless set.
	 */
	public static int getCloakLevel(ItemStack stack) {
		return stack.m_41782_() && stack.m_41783_().m_128441_(LEVEL_KEY) ? stack.m_41783_().m_128451_(LEVEL_KEY) : 1;
	}

	/**
	 * Tails the host can show; all the beast's tails unless limited.
	 */
	public static int getUnlockedTails(ItemStack stack) {
		return stack.m_41782_() && stack.m_41783_().m_128441_(UNLOCKED_TAILS_KEY) ? stack.m_41783_().m_128451_(UNLOCKED_TAILS_KEY)
				: getTails(stack);
	}

	public static int getCloakXp(ItemStack stack) {
		return stack.m_41782_() ? stack.m_41783_().m_128451_(XP_KEY) : 0;
	}

	public static ResourceLocation getTexture(ItemStack stack) {
		// Level 2 with 9 tails reads textures/bijucloak_2_9.png, so each worn combination needs
		// its file.
		return new ResourceLocation("quavivel", "textures/bijucloak_" + getCloakLevel(stack) + "_" + getTails(stack) + ".png");
	}

	public static boolean isFullSet(LivingEntity entity) {
		// Boots are not part of the set.
		return entity != null && entity.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof ItemBijuCloak
				&& entity.m_6844_(EquipmentSlot.CHEST).m_41720_() instanceof ItemBijuCloak
				&& entity.m_6844_(EquipmentSlot.LEGS).m_41720_() instanceof ItemBijuCloak;
	}

	/**
	 * Ticks the full set has been worn without a break (0 when not worn now).
	 */
	public static int getWearingTicks(LivingEntity entity) {
		long last = entity.getPersistentData().m_128454_(WEARING_LAST_TICK_KEY);
		// A gap of more than one tick restarts the count: last 100 and now 101 keeps counting,
		// while now 103 gives 0.
		if (entity.m_9236_().m_46467_() - last > 1L)
			return 0;
		return entity.getPersistentData().m_128451_(WEARING_TICKS_KEY);
	}

	/**
	 * The host controls its cloak at a level once it has trained the cloak enough (800 xp a level).
	 */
	public static boolean isCloakControlled(Player player, int cloakLevel) {
		// Level 3 needs 2400 total cloak xp. A level of 0 or less counts as 1.
		return EntityBijuManager.getTotalCloakXp(player) >= CONTROLLED_XP * Math.max(1, cloakLevel);
	}

	/**
	 * What a chakra cloak gives its wearer while it lasts: strength and resistance at the given
	 * levels (0 for none; level n is amplifier n - 1), no falls, no burning, and
	 * healing of the given health every second.
	 */
	public static void applyEffects(Player player, int strength, int resistance, float healPerSecond) {
		if (strength > 0)
			player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 22, strength - 1, false, false));
		if (resistance > 0)
			player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 22, resistance - 1, false, false));
		player.f_19789_ = 0.0F;
		player.m_20095_();
		// Heals on every twentieth tick of the player's own tick count, which is once a second.
		if (healPerSecond > 0.0F && player.f_19797_ % 20 == 0)
			player.m_5634_(healPerSecond);
	}

	/**
	 * A burst of the beast's chakra around the host, in the given colour (ARGB).
	 */
	public static void spawnCloakAura(Player player, int color) {
		Level level = player.m_9236_();
		for (int i = 0; i < 40; i++) {
			Particles.spawnParticle(level, Particles.Types.SMOKE, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 1,
					0.3D, 0.6D, 0.3D, (player.m_217043_().m_188500_() - 0.5D) * 0.3D, player.m_217043_().m_188500_() * 0.2D,
					(player.m_217043_().m_188500_() - 0.5D) * 0.3D, new int[] { color, 30, 5, 240, player.m_19879_() });
		}
	}

	/**
	 * The body piece counts the time the full set is worn, trains the host's cloak at its level
	 * (one xp a tick worn, kept on the piece too) and, at that level, lends its strength.
	 */
	@Override
	public void onArmorTick(ItemStack stack, Level level, Player player) {
		// Only the body piece acts, so the count and xp advance once a tick, not once per piece.
		if (level.m_5776_() || this.m_266204_() != ArmorItem.Type.CHESTPLATE || !isFullSet(player))
			return;
		long now = level.m_46467_();
		// Read before the last tick is stored, so a set worn on the previous tick sees a gap of 1
		// and continues.
		int ticks = getWearingTicks(player) + 1;
		player.getPersistentData().m_128405_(WEARING_TICKS_KEY, ticks);
		player.getPersistentData().m_128356_(WEARING_LAST_TICK_KEY, now);
		int cloakLevel = getCloakLevel(stack);
		EntityBijuManager<?> manager = EntityBijuManager.getBijuManagerFrom(player);
		// Xp follows the manager's cloak level. Level 0 is skipped because its xp slot would be
		// index -1.
		if (manager != null && manager.getCloakLevel() > 0) {
			manager.addCloakXp(manager.getCloakLevel(), 1);
			stack.m_41784_().m_128405_(XP_KEY, manager.getCloakXPs()[manager.getCloakLevel() - 1]);
		}
		// Effects follow the stack's level: level 2 gives strength 3, resistance 2 and 1 health a
		// second.
		applyEffects(player, cloakLevel + 1, cloakLevel, 0.5F * cloakLevel);
	}

	@Override
	public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
		return getTexture(stack).toString();
	}

	private static class CloakMaterial implements ArmorMaterial {
		@Override
		public int m_266425_(ArmorItem.Type type) {
			return 0;
		}

		@Override
		public int m_7366_(ArmorItem.Type type) {
			return switch (type) {
				case HELMET -> 3;
				case CHESTPLATE -> 8;
				case LEGGINGS -> 6;
				case BOOTS -> 3;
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
			return Ingredient.m_43929_(new ItemLike[] { Items.f_41852_ });
		}

		@Override
		public String m_6082_() {
			return "quavivel:bijucloak";
		}

		@Override
		public float m_6651_() {
			return 2.0F;
		}

		@Override
		public float m_6649_() {
			return 0.0F;
		}
	}
}
