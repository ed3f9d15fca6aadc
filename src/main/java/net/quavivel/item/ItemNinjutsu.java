/*
 * Defines the plain ninjutsu techniques, nine JutsuEnum constants given to one RangedItem, and the
 * four callbacks implemented here. BodyReplacement teleports the caster backward and leaves a
 * clone entity where it stood; ShadowClone spawns clones in a ring and records their IDs in the
 * caster's persistent data; PuppetThreads toggles a persistent-data flag; Camouflage applies a
 * timed effect scaled by power. Apart from PuppetThreads, each of these callbacks does nothing and
 * returns false on the client.
 */
package net.quavivel.item;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityBigbang;
import net.quavivel.entity.EntityKageBunshin;
import net.quavivel.entity.EntityKikaichu;
import net.quavivel.entity.EntityRasengan;
import net.quavivel.entity.EntityReplacementClone;
import net.quavivel.entity.EntityShikigami;
import net.quavivel.entity.EntityTransformationJutsu;

/**
 * Plain ninjutsu.
 */
public class ItemNinjutsu {
	public static final ItemJutsu.JutsuEnum REPLACEMENT = new ItemJutsu.JutsuEnum(0, "body_replacement", 'D', 100, 20d,
			new BodyReplacement());
	public static final ItemJutsu.JutsuEnum TRANSFORM = new ItemJutsu.JutsuEnum(1, "transformation", 'D', 100, 50d,
			new EntityTransformationJutsu.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum KAGEBUNSHIN = new ItemJutsu.JutsuEnum(2, "kage_bunshin", 'B', 200, 100d,
			new ShadowClone());
	public static final ItemJutsu.JutsuEnum RASENGAN = new ItemJutsu.JutsuEnum(3, "rasengan", 'A', 250, 50d,
			new EntityRasengan.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum PUPPET = new ItemJutsu.JutsuEnum(4, "tooltip.ninjutsu.puppetjutsu", 'C', 150, 1d,
			new PuppetThreads());
	public static final ItemJutsu.JutsuEnum BUGSWARM = new ItemJutsu.JutsuEnum(5, "kikaichu_sphere", 'B', 200, 50d,
			new EntityKikaichu.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum INVISABILITY = new ItemJutsu.JutsuEnum(6, "tooltip.ninjutsu.hidingincamouflage", 'B', 200,
			2d, new Camouflage());
	public static final ItemJutsu.JutsuEnum SHIKIGAMI = new ItemJutsu.JutsuEnum(7, "shikigami", 'A', 250, 100d,
			new EntityShikigami.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum BIGBANG = new ItemJutsu.JutsuEnum(8, "bigbang", 'S', 400, 500d,
			new EntityBigbang.Jutsu());

	@Nullable
	public static ItemJutsu.JutsuEnum getCurrentJutsu(ItemStack stack) {
		// Delegates to ItemJutsu and may return null.
		return ItemJutsu.getCurrentJutsu(stack);
	}

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.NINJUTSU, REPLACEMENT, TRANSFORM, KAGEBUNSHIN, RASENGAN, PUPPET, BUGSWARM,
					INVISABILITY, SHIKIGAMI, BIGBANG);
		}
	}

	/**
	 * The caster swaps itself for a log: it leaps back a few blocks, leaving the log
	 * (EntityReplacementClone) where it stood, and whoever was aiming at it loses it.
	 */
	private static class BodyReplacement implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			Vec3 from = entity.m_20182_();
			// The look vector is flattened to the horizontal plane and reversed, giving a point 6
			// blocks directly behind; looking straight up or down leaves a zero vector, so the
			// target is the caster's own spot.
			Vec3 back = entity.m_20154_().m_82542_(1.0D, 0.0D, 1.0D).m_82541_().m_82490_(-6.0D);
			Vec3 to = from.m_82549_(back);
			// If the teleport fails no clone is left and the cast reports false.
			if (!entity.m_20984_(to.f_82479_, to.f_82480_, to.f_82481_, true))
				return false;
			// The clone goes at the position saved before teleporting.
			entity.m_9236_().m_7967_(new EntityReplacementClone(entity, from.f_82479_, from.f_82480_, from.f_82481_));
			return true;
		}

		@Override
		public ItemJutsu.HandSignMode getHandSignMode(ItemStack stack, LivingEntity entity) {
			return ItemJutsu.HandSignMode.NONE;
		}
	}

	/**
	 * Shadow clones: one solid clone of the caster per power, each paid for; they appear around
	 * the caster in a puff of smoke and join the caster's list of clones.
	 */
	private static class ShadowClone implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			// At least one clone even for power below 1; power 3.6 makes 3, spaced 120 degrees
			// apart on a circle of radius 1.5 around the caster.
			int count = Math.max(1, (int) power);
			for (int i = 0; i < count; i++) {
				EntityKageBunshin.EC clone = new EntityKageBunshin.EC(entity);
				double angle = Math.PI * 2.0D * i / count;
				clone.m_6034_(entity.m_20185_() + Math.cos(angle) * 1.5D, entity.m_20186_(), entity.m_20189_() + Math.sin(angle) * 1.5D);
				entity.m_9236_().m_7967_(clone);
				// A missing key reads as an empty array, so the first clone makes a list of one;
				// the array is reread and grown by one for each clone.
				int[] ids = entity.getPersistentData().m_128465_(EntityKageBunshin.CLONE_IDS_KEY);
				int[] updated = Arrays.copyOf(ids, ids.length + 1);
				updated[ids.length] = clone.m_19879_();
				entity.getPersistentData().m_128385_(EntityKageBunshin.CLONE_IDS_KEY, updated);
				// Particles are sent from the server level so nearby clients see the smoke.
				if (entity.m_9236_() instanceof ServerLevel level)
					level.m_8767_(ParticleTypes.f_123759_, clone.m_20185_(), clone.m_20186_() + 1.0D, clone.m_20189_(), 20, 0.4D, 0.8D,
							0.4D, 0.02D);
			}
			return true;
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			return 10.0F;
		}
	}

	/**
	 * Chakra threads to work puppets with: switched on and off; puppets answer to a caster whose
	 * threads are out.
	 */
	private static class PuppetThreads implements ItemJutsu.IJutsuCallback {
		private static final String ACTIVE_KEY = "quavivel:puppetThreads";

		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// A second cast while active switches the threads off and reports false instead of
			// casting.
			if (this.isActivated(entity)) {
				this.deactivate(entity);
				return false;
			}
			entity.getPersistentData().m_128379_(ACTIVE_KEY, true);
			return true;
		}

		@Override
		public boolean isActivated(LivingEntity entity) {
			return entity.getPersistentData().m_128471_(ACTIVE_KEY);
		}

		@Override
		public void deactivate(LivingEntity entity) {
			// Removes the key rather than storing false; isActivated reads a missing key as false.
			entity.getPersistentData().m_128473_(ACTIVE_KEY);
		}

		@Override
		public ItemJutsu.HandSignMode getHandSignMode(ItemStack stack, LivingEntity entity) {
			return ItemJutsu.HandSignMode.NONE;
		}
	}

	/**
	 * The caster blends into its surroundings: invisible for a while that grows with the charged
	 * power.
	 */
	private static class Camouflage implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			// Duration is power seconds in ticks: base power 10 gives 200 ticks and the cap of 60
			// gives 1200, at amplifier 0 with no ambient flag and no particles.
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19609_, (int) (power * 20.0F), 0, false, false));
			return true;
		}

		@Override
		public float getBasePower() {
			return 10.0F;
		}

		@Override
		public float getPowerupDelay() {
			return 2.0F;
		}

		@Override
		public float getMaxPower() {
			return 60.0F;
		}
	}

	private ItemNinjutsu() {
	}
}
