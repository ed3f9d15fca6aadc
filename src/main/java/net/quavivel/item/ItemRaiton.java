/*
 * Lists the lightning-release jutsu as JutsuEnum entries and groups all seven of them under
 * RangedItem. ChakraMode is the one callback defined here: it switches the lightning armour on and
 * off with a flag in the entity's persistent data.
 */
package net.quavivel.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityChidori;
import net.quavivel.entity.EntityFalseDarkness;
import net.quavivel.entity.EntityKirin;
import net.quavivel.entity.EntityLightningBeast;
import net.quavivel.entity.EntityLightningPanther;
import net.quavivel.entity.EntityLightningRatTremor;
import net.quavivel.entity.EntityRaitonChakraMode;

/**
 * Lightning release.
 */
public class ItemRaiton {
	/**
	 * The first argument is the index, running from 0 to 6 in the same order the entries are
	 * passed to RangedItem.
	 */
	public static final ItemJutsu.JutsuEnum CHIDORI = new ItemJutsu.JutsuEnum(0, "chidori", 'A', 250, 75d,
			new EntityChidori.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum CHASINGDOG = new ItemJutsu.JutsuEnum(1, "lightning_beast", 'B', 200, 60d,
			new EntityLightningBeast.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum GIAN = new ItemJutsu.JutsuEnum(2, "false_darkness", 'A', 250, 100d,
			new EntityFalseDarkness.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum CHAKRAMODE = new ItemJutsu.JutsuEnum(3, "lightning_chakra_mode", 'S', 400, 10d,
			new ChakraMode());
	public static final ItemJutsu.JutsuEnum KIRIN = new ItemJutsu.JutsuEnum(4, "kirin", 'S', 400, 500d,
			new EntityKirin.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum BLACKPANTHER = new ItemJutsu.JutsuEnum(5, "lightning_panther", 'A', 250, 150d,
			new EntityLightningPanther.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum LIGHTNINGRAT = new ItemJutsu.JutsuEnum(6, "lightning_rat_tremor", 'B', 200, 50d,
			new EntityLightningRatTremor.Jutsu());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			// All seven entries are passed, so this one item carries every lightning technique.
			super(ItemJutsu.JutsuEnum.Type.RAITON, CHIDORI, CHASINGDOG, GIAN, CHAKRAMODE, KIRIN, BLACKPANTHER, LIGHTNINGRAT);
		}
	}

	/**
	 * The lightning armour: toggled on and off; while on, EntityRaitonChakraMode keeps it up for
	 * its chakra usage each second.
	 */
	private static class ChakraMode implements ItemJutsu.IJutsuCallback {
		/**
		 * This key is stored in the entity's persistent data, so the state belongs to the entity
		 * and not to the stack.
		 */
		private static final String ACTIVE_KEY = "quavivel:raitonChakraMode";

		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// Casting a second time works as the off switch: it clears the flag and returns false.
			if (this.isActivated(entity)) {
				this.deactivate(entity);
				return false;
			}
			// The flag is set on both sides, but EntityRaitonChakraMode is only spawned when the
			// level is not client-side.
			entity.getPersistentData().m_128379_(ACTIVE_KEY, true);
			if (!entity.m_9236_().m_5776_())
				entity.m_9236_().m_7967_(new EntityRaitonChakraMode(entity));
			return true;
		}

		@Override
		public boolean isActivated(LivingEntity entity) {
			return entity.getPersistentData().m_128471_(ACTIVE_KEY);
		}

		@Override
		public void deactivate(LivingEntity entity) {
			// With the key removed, isActivated reads false, because a missing boolean tag is read
			// as false.
			entity.getPersistentData().m_128473_(ACTIVE_KEY);
		}

		@Override
		public boolean handlesChakraConsumption() {
			return true;
		}

		@Override
		public ItemJutsu.HandSignMode getHandSignMode(ItemStack stack, LivingEntity entity) {
			return ItemJutsu.HandSignMode.NONE;
		}
	}

	private ItemRaiton() {
	}
}
