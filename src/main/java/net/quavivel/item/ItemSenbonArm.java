/*
 * Implements a held senbon-arm launcher. Holding use raises the left arm of a ridden Hiruko
 * puppet. Releasing after enough draw fires an EntityArrowCustom whose speed follows the bow power
 * curve. On the server that projectile bounces off or embeds in blocks and damages entities it
 * hits. In its early flight it also spawns capped bursts of ItemSenbon projectiles through
 * ItemSenbon.spawnArmBurstArrow.
 */
package net.quavivel.item;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityPuppetHiruko;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;

public class ItemSenbonArm extends Item {
	public ItemSenbonArm() {
		super(new Item.Properties().m_41503_(100));
	}

	/**
	 * Runs only on the server and returns null on the client. Pitch is 1/(r*0.5+1)+power/2 for a
	 * random r in [0,1), so full power adds 0.5 to a base between about 0.67 and 1. Launch speed
	 * is power*2 with no spread, so full power gives 2.
	 */
	public static EntityArrowCustom shootItem(LivingEntity entity, double x, double y, double z, float power) {
		if (entity.m_9236_().m_5776_())
			return null;
		entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), ModSounds.BULLET.get(), SoundSource.NEUTRAL, 1, 1 / (entity.m_217043_().m_188501_() * 0.5f + 1) + power / 2);
		EntityArrowCustom entityToSpawn = new EntityArrowCustom(entity);
		entityToSpawn.m_6686_(x, y, z, power * 2, 0);
		entity.m_9236_().m_7967_(entityToSpawn);
		return entityToSpawn;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level world, Player entity, InteractionHand hand) {
		entity.m_6672_(hand);
		if (entity.m_20202_() instanceof EntityPuppetHiruko.EntityCustom hiruko)
			hiruko.raiseLeftArm(true);
		return InteractionResultHolder.m_19096_(entity.m_21120_(hand));
	}

	@Override
	public void m_5551_(ItemStack itemstack, Level world, LivingEntity entityLiving, int time) {
		// Draw time is the fixed 72000-tick duration minus the remaining ticks. The bow curve
		// gives about 0.19 after 5 ticks and 0.23 after 6, so at least 6 ticks of draw are needed
		// to fire, and power reaches 1 at 20 ticks.
		float power = BowItem.m_40661_(m_8105_(itemstack) - time);
		if (!world.m_5776_() && power > 0.2f) {
			Vec3 look = entityLiving.m_20154_();
			shootItem(entityLiving, look.f_82479_, look.f_82480_, look.f_82481_, power);
			// Non-player users always use up one item, and players keep it only with creative
			// instant-build ability.
			if (!(entityLiving instanceof Player player) || !player.m_150110_().f_35937_)
				itemstack.m_41774_(1);
		}
		// The arm is lowered on every release, including short draws that fire nothing.
		if (entityLiving.m_20202_() instanceof EntityPuppetHiruko.EntityCustom hiruko)
			hiruko.raiseLeftArm(false);
	}

	@Override
	public UseAnim m_6164_(ItemStack itemstack) {
		return UseAnim.BOW;
	}

	@Override
	public int m_8105_(ItemStack itemstack) {
		return 72000;
	}

	public static class EntityArrowCustom extends ThrowableProjectile {
		/**
		 * Bursts fire on even ticks 4 through 50, which is 24 steps of up to 4 senbon, so one arm
		 * projectile can add at most 96.
		 */
		private static final int BURST_START_TICK = 4;
		private static final int BURST_END_TICK = 52;
		private static final int BURST_TICK_STEP = 2;
		private static final int BURST_SENBON_PER_STEP = 4;
		private static final int MAX_NEARBY_BURST_SENBON = 140;
		private static final int EMBEDDED_DESPAWN_TICKS = 30;

		public float power;
		private boolean embedded;
		private int embeddedTicks;

		@SuppressWarnings("unchecked")
		public EntityArrowCustom(EntityType<? extends EntityArrowCustom> type, Level world) {
			super(type, world);
		}

		public EntityArrowCustom(LivingEntity entity) {
			this(ModEntities.SENBON_ARM_PROJECTILE.get(), entity.m_9236_());
			m_5602_(entity);
			// The projectile starts at the shooter's eye height less 0.1.
			m_6034_(entity.m_20185_(), entity.m_20188_() - 0.1, entity.m_20189_());
		}

		protected void m_8097_() {
		}

		@Override
		protected float m_7139_() {
			return 0.03f;
		}

		@Override
		protected void m_5790_(EntityHitResult entityHitResult) {
			Entity entity = entityHitResult.m_82443_();
			Entity shooter = m_19749_();
			// Skips the shooter, a vehicle the shooter controls, an entity riding the shooter, and
			// senbon projectiles. A hit deals 8 damage and rebounds the projectile at a fifth of
			// its speed without removing it.
			if (entity != shooter && (!entity.m_20160_() || entity.m_6688_() != shooter) && (!entity.m_20159_() || entity.m_20202_() != shooter) && !(entity instanceof ItemSenbon.EntityArrowCustom)) {
				entity.m_6469_(m_269291_().m_269390_(this, shooter), 8.0F);
				m_20256_(m_20184_().m_82490_(-0.2));
			}
		}

		@Override
		protected void m_8060_(BlockHitResult blockHitResult) {
			Vec3 motion = m_20184_();
			double speed = motion.m_82553_();
			// Slow hits stop, lose gravity and pin to the hit point, which starts the embedded
			// despawn count in the tick method.
			if (speed < 0.1) {
				m_20256_(Vec3.f_82478_);
				m_20242_(true);
				m_146884_(blockHitResult.m_82450_());
				embedded = true;
				embeddedTicks = 0;
			} else {
				m_5496_(SoundEvents.f_11668_, 1, 1.2f / (f_19796_.m_188501_() * 0.2f + 0.9f));
				// A bounce keeps 40% of the velocity and reverses the hit face's axis with a
				// further 0.8, so (1,0,0) into an X face becomes (-0.32,0,0).
				Vec3 bounced = motion.m_82490_(0.4);
				switch (blockHitResult.m_82434_().m_122434_()) {
					case X ->
						bounced = new Vec3(-bounced.f_82479_ * 0.8, bounced.f_82480_, bounced.f_82481_);
					case Y ->
						bounced = new Vec3(bounced.f_82479_, -bounced.f_82480_ * 0.8, bounced.f_82481_);
					case Z ->
						bounced = new Vec3(bounced.f_82479_, bounced.f_82480_, -bounced.f_82481_ * 0.8);
				}
				m_20256_(bounced);
				m_146884_(blockHitResult.m_82450_());
			}
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			// Base movement runs first on both sides, and everything below is server-only.
			if (m_9236_().m_5776_())
				return;

			// Embedded projectiles skip both the burst and the age limit, and are removed on the
			// 31st tick after embedding.
			if (embedded) {
				embeddedTicks++;
				if (embeddedTicks > EMBEDDED_DESPAWN_TICKS)
					m_146870_();
				return;
			}

			if (f_19797_ >= BURST_START_TICK && f_19797_ < BURST_END_TICK && f_19797_ % BURST_TICK_STEP == 0) {
				// Counts live senbon in the bounding box grown by 24 blocks. The budget trims a
				// step near the cap, so 138 nearby allows 2 more and 140 or more allows none.
				int activeNearby = m_9236_().m_6443_(ItemSenbon.EntityArrowCustom.class, m_20191_().m_82400_(24), e -> e.m_6084_()).size();
				if (activeNearby < MAX_NEARBY_BURST_SENBON) {
					int budget = Math.min(BURST_SENBON_PER_STEP, MAX_NEARBY_BURST_SENBON - activeNearby);
					for (int i = 0; i < budget; i++)
						ItemSenbon.spawnArmBurstArrow(this, true);
				}
			}

			// Projectiles that never embed are removed at tick 121.
			if (f_19797_ > 120)
				m_146870_();
		}
	}
}
