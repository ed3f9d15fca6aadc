/*
 * Spawns a lightning entity that charges at the caster's eye level and then strikes a chosen
 * target and every living entity close around it. Jutsu.createJutsu picks the target with
 * findLookTarget and, when m_5776_ is false, adds an EC holding the user, target and power. Each
 * m_8119_ call moves EC back to the user, starts the charge effect once, and when f_19797_ passes
 * power * 20 plays sounds, strikes the target and its neighbours, then removes itself.
 * isProtectedTarget filters both the look search and the neighbour search.
 */
package net.quavivel.entity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;
import net.quavivel.vfx.NydoPersistentVfxSource;
import net.quavivel.vfx.NydoVfx;
import net.quavivel.vfx.nydoraiton.NydoRaitonVfx;

public class EntityFalseDarkness {
	private static final float BASE_DAMAGE = 30.0f;
	private static final double TARGET_RANGE = 20.0;
	private static final double TARGET_INFLATE = 3.0;
	private static final float STRIKE_THICKNESS = 0.12f;

	public static class EC extends Entity implements ItemJutsu.IJutsu, NydoPersistentVfxSource {
		private LivingEntity user;
		private LivingEntity target;
		private float power;
		private boolean nydoRaitonVfxStarted;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.m_20242_(true);
			this.f_19794_ = true;
		}

		public EC(Level level) {
			this(ModEntities.FALSE_DARKNESS.get(), level);
		}

		/**
		 * Power sets both the charge length (power * 20) and the damage (BASE_DAMAGE * power),
		 * e.g. power 2 gives a build time of 40 and 60 damage.
		 */
		public EC(LivingEntity user, LivingEntity target, float power) {
			this(user.m_9236_());
			this.user = user;
			this.target = target;
			this.power = power;
			this.m_6027_(user.m_20185_(), user.m_20188_() - 0.2, user.m_20189_());
		}

		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.RAITON;
		}

		@Override
		protected void m_8097_() {
		}

		public void m_8119_() {
			if (this.user != null) {
				this.m_6027_(this.user.m_20185_(), this.user.m_20188_() - 0.2, this.user.m_20189_());
				// The flag makes the charge effect start only once per entity, and only where
				// m_5776_ is false.
				if (!this.m_9236_().m_5776_() && !this.nydoRaitonVfxStarted) {
					this.nydoRaitonVfxStarted = true;
					this.playChargeVfx();
				}
				int buildtime = (int) (this.power * 20.0f);
				// A build time of zero fires on the first call, e.g. power 0.04 gives (int) 0.8 =
				// 0.
				if (buildtime <= 0 || this.f_19797_ > buildtime) {
					if (this.target != null) {
						this.m_9236_().m_6263_((Player) null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
								ModSounds.ELECTRICITY.get(), SoundSource.NEUTRAL, 10.0f,
								this.f_19796_.m_188501_() * 0.6f + 0.3f);
						this.m_9236_().m_6263_((Player) null, this.target.m_20185_(), this.target.m_20186_(),
								this.target.m_20189_(), SoundEvents.f_12090_, SoundSource.WEATHER, 2.0f,
								0.5f + this.f_19796_.m_188501_() * 0.2f);
						DamageSource source = ItemJutsu.causeJutsuDamage(this, this.user);
						this.strikeTarget(this.target, source, true);
						// The main target is struck first with arc damage; neighbours get a
						// harmless arc and take their damage through onStruck instead.
						this.strikeNearbyTargets(source);
						this.m_146870_();
						return;
					}
				} else {
					// The chance of a crackle grows with the charge: at half charge progress is
					// 0.5, so about one call in ten plays the sound.
					float progress = Math.min((float) this.f_19797_ / (float) buildtime, 1.0f);
					if (this.f_19796_.m_188501_() <= progress * 0.2f) {
						this.m_9236_().m_6263_((Player) null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
								ModSounds.ELECTRICITY.get(), SoundSource.NEUTRAL, 0.4f,
								this.f_19796_.m_188501_() * 0.5f + 1.5f);
					}
				}
			} else if (!this.m_9236_().m_5776_()) {
				this.m_146870_();
				return;
			}
			super.m_8119_();
		}

		private Vec3 nydoVfxDirection() {
			if (this.target != null)
				return this.target.m_20299_(1.0f).m_82546_(this.m_20182_()).m_82541_();
			return this.user != null ? this.user.m_20252_(1.0f) : new Vec3(0.0, 0.0, 1.0);
		}

		private void playChargeVfx() {
			NydoVfx.playTracking(this.m_9236_(), NydoRaitonVfx.FALSE_DARKNESS_CHARGE, this.m_20182_(),
					this.nydoVfxDirection(), this, this.target, Math.max(0.75f, Math.min(this.power, 3.0f)), 0);
		}

		@Override
		public void replayNydoVfx(ServerPlayer player) {
			int buildtime = (int) (this.power * 20.0f);
			// Late viewers only get the charge effect while it is still charging, using the same
			// build-time test as m_8119_.
			if (this.nydoRaitonVfxStarted && !this.m_213877_() && this.f_19797_ <= buildtime) {
				NydoVfx.sendTo(player, NydoRaitonVfx.FALSE_DARKNESS_CHARGE, this.m_20182_(), this.nydoVfxDirection(),
						this, this.target, Math.max(0.75f, Math.min(this.power, 3.0f)), 0);
			}
		}

		@Override
		public int nydoVfxOwnerEntityId() {
			return this.user != null ? this.user.m_19879_() : -1;
		}

		@Override
		public boolean nydoVfxActive(net.minecraft.resources.ResourceLocation effect) {
			// Only the charge effect stops at the build time; any other effect id is reported
			// active.
			return !NydoRaitonVfx.FALSE_DARKNESS_CHARGE.equals(effect)
					|| this.f_19797_ <= (int) (this.power * 20.0f);
		}

		public boolean m_6783_(double distance) {
			// Compares squared distances, so the range is squared too.
			double range = 68.5 * Entity.m_20150_();
			return distance < range * range;
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
		}

		@Override
		protected void m_7380_(CompoundTag tag) {
		}

		@Override
		public Packet<ClientGamePacketListener> m_5654_() {
			return NetworkHooks.getEntitySpawningPacket(this);
		}

		private void strikeTarget(LivingEntity target, DamageSource source, boolean arcDamage) {
			// The direction is left unnormalized so its length can scale the strike effect: 10
			// blocks gives 0.5, and 2 blocks gives 0.1, which is raised to 0.2.
			Vec3 direction = target.m_20299_(1.0f).m_82546_(this.m_20182_());
			NydoVfx.play(this.m_9236_(), NydoRaitonVfx.FALSE_DARKNESS_STRIKE, this.m_20182_(), direction, this, target,
					(float) Math.max(0.2, direction.m_82553_() / 20.0), 0, 128.0);
			EntityLightningArc arc = new EntityLightningArc(this.m_9236_(), this.m_20182_(), target.m_20299_(1.0f),
					255, 40, 0.0f, EntityFalseDarkness.STRIKE_THICKNESS);
			if (arcDamage)
				arc.setDamage(source, EntityFalseDarkness.BASE_DAMAGE * this.power, this.user);
			this.m_9236_().m_7967_(arc);
		}

		private void strikeNearbyTargets(DamageSource source) {
			if (this.target == null)
				return;
			// Neighbours are living entities within 3 blocks of the main target's box, excluding
			// the main target itself, which was already struck.
			AABB area = this.target.m_20191_().m_82400_(EntityFalseDarkness.TARGET_INFLATE);
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, area,
					candidate -> candidate.m_6084_() && candidate != this.target
							&& !EC.isProtectedTarget(this.user, candidate))) {
				this.strikeTarget(living, source, false);
				EntityLightningArc.onStruck(living, source, EntityFalseDarkness.BASE_DAMAGE * this.power);
			}
		}

		private static LivingEntity findLookTarget(LivingEntity user) {
			HitResult hr = ProcedureUtils.objectEntityLookingAt(user, EntityFalseDarkness.TARGET_RANGE,
					EntityFalseDarkness.TARGET_INFLATE);
			EntityHitResult vanillaLike = null;
			if (hr instanceof EntityHitResult e)
				vanillaLike = e;
			// A direct look hit is used first, but only if it is a living, non-protected entity;
			// otherwise a wider search along the look line runs.
			if (vanillaLike != null && (vanillaLike.m_82443_() instanceof LivingEntity living) && living.m_6084_()
					&& !EC.isProtectedTarget(user, living))
				return living;
			Vec3 eye = user.m_20299_(1.0f);
			Vec3 look = user.m_20252_(1.0f);
			Vec3 end = eye.m_82549_(look.m_82490_(EntityFalseDarkness.TARGET_RANGE));
			// The search box is the user's box swept 20 blocks along the look vector and inflated
			// by 3, so it covers the whole look segment.
			AABB search = user.m_20191_().m_82369_(look.m_82490_(EntityFalseDarkness.TARGET_RANGE))
					.m_82400_(EntityFalseDarkness.TARGET_INFLATE);
			LivingEntity best = null;
			// 400 is 20 squared, so no candidate beyond the look range is ever picked; the closest
			// eye wins.
			double bestDistance = 400.0;
			for (LivingEntity nearby : user.m_9236_().m_6443_(LivingEntity.class, search,
					candidate -> candidate.m_6084_() && !EC.isProtectedTarget(user, candidate))) {
				AABB box = nearby.m_20191_().m_82400_(EntityFalseDarkness.TARGET_INFLATE);
				// A candidate counts if its inflated box crosses the look segment, or if its box
				// centre or eye lies within 3 blocks (9 squared) of it.
				if (!box.m_82371_(eye, end).isEmpty()
						|| EC.distanceToSegmentSqr(box.m_82399_(), eye, end) <= 9.0
						|| EC.distanceToSegmentSqr(nearby.m_20299_(1.0f), eye, end) <= 9.0) {
					double distance = eye.m_82557_(nearby.m_20299_(1.0f));
					if (distance >= bestDistance)
						continue;
					bestDistance = distance;
					best = nearby;
				}
			}
			return best;
		}

		private static boolean isProtectedTarget(LivingEntity user, LivingEntity target) {
			// The user, villagers, and anyone allied in either direction are never hit; clones and
			// golems are protected only when the user summoned them, and players only when
			// isPlayerClone says so.
			if (target == user || target instanceof Villager || target.m_7307_((Entity) user) || user.m_7307_((Entity) target))
				return true;
			if (target instanceof EntityKageBunshin.EC clone) {
				LivingEntity summoner = clone.getSummoner();
				return summoner != null && summoner.equals(user);
			}
			if (target instanceof EntityEarthGolem.EC golem) {
				LivingEntity summoner = golem.getSummoner();
				return summoner != null && summoner.equals(user);
			}
			if (target instanceof Player player)
				return EntityKageBunshin.isPlayerClone(player);
			return false;
		}

		/**
		 * Projects the point onto the segment and clamps t to 0..1: for a segment from (0,0,0) to
		 * (10,0,0) and the point (15,2,0), t = 1.5 is clamped to 1, giving 25 + 4 = 29.
		 */
		private static double distanceToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
			Vec3 segment = end.m_82546_(start);
			double lengthSqr = segment.m_82556_();
			// A near-zero segment length would divide by zero, so the distance to the start is
			// used instead.
			if (lengthSqr <= 1.0E-7)
				return point.m_82557_(start);
			double t = point.m_82546_(start).m_82526_(segment) / lengthSqr;
			t = Math.max(0.0, Math.min(1.0, t));
			return point.m_82557_(start.m_82549_(segment.m_82490_(t)));
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			/**
			 * Returns false and spawns nothing when no target is found; with a target it returns
			 * true even on the side where no entity is added.
			 */
			public boolean createJutsu(ItemStack itemstack, LivingEntity entity, float power) {
				LivingEntity target = EC.findLookTarget(entity);
				if (target != null) {
					if (!entity.m_9236_().m_5776_())
						entity.m_9236_().m_7967_((Entity) new EC(entity, target, power));
					return true;
				}
				return false;
			}

			public float getPowerupDelay() {
				return 150.0f;
			}
		}
	}

	private EntityFalseDarkness() {
	}
}
