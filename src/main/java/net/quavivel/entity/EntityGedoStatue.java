/*
 * Provides the statue entity, the dragon it fires, and two static queries. getThisEntity scans a
 * server level for the first living statue. isTenTailsEvolutionEnabled needs the managers for
 * tails 1 through 9 to each exist and be sealed. The statue keeps its owner as a UUID, saved in
 * NBT and resolved on the server when needed. Every 100 counts, unless sitting, it picks a target
 * through the owner and launches an EntityPurpleDragon. The dragon steers toward that target on
 * the server and records its turns for its segments. On touching the target it deals a large hit
 * and vanishes.
 */
package net.quavivel.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

/**
 * The demonic statue of the outer path, called up by the rinnegan: it stands beside its summoner
 * and sends purple dragons out of its mouth to tear the souls from its summoner's foes. Once the
 * nine tailed beasts are all sealed, the ten tails can be revived from it.
 */
public class EntityGedoStatue {
	private EntityGedoStatue() {
	}

	/** The statue standing in that level, if any. */
	@Nullable
	public static EntityCustom getThisEntity(Level level) {
		// Clients iterate an empty list and always get null; with several statues, the one
		// returned depends on iteration order.
		for (Entity entity : level instanceof net.minecraft.server.level.ServerLevel server ? server.m_8583_() : List.<Entity>of()) {
			if (entity instanceof EntityCustom statue && statue.m_6084_()) {
				return statue;
			}
		}
		return null;
	}

	/** The ten tails can come back only once all nine tailed beasts are sealed. */
	public static boolean isTenTailsEvolutionEnabled() {
		for (int tails = 1; tails <= 9; tails++) {
			EntityBijuManager<?> manager = EntityBijuManager.getManagerByTails(tails);
			// A missing manager counts the same as an unsealed one.
			if (manager == null || !manager.isSealed()) {
				return false;
			}
		}
		return true;
	}

	public static class EntityCustom extends Mob {
		private static final EntityDataAccessor<Boolean> SITTING = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
		/**
		 * Kept as a UUID so the link outlives the owner being unloaded and is written with the
		 * statue.
		 */
		@Nullable
		private UUID ownerId;

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level);
			this.m_21530_();
		}

		public EntityCustom(Player owner, boolean sitting) {
			this(ModEntities.GEDO_STATUE.get(), owner.m_9236_());
			this.ownerId = owner.m_20148_();
			this.f_19804_.m_135381_(SITTING, sitting);
		}

		public EntityCustom(Player owner) {
			this(owner, false);
		}

		public static AttributeSupplier.Builder createAttributes() {
			return Mob.m_21552_()
					.m_22268_(Attributes.f_22276_, 5000.0D)
					.m_22268_(Attributes.f_22284_, 20.0D)
					.m_22268_(Attributes.f_22278_, 1.0D);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(SITTING, false);
		}

		public boolean isSitting() {
			return this.f_19804_.m_135370_(SITTING);
		}

		@Nullable
		public UUID getOwnerId() {
			return this.ownerId;
		}

		/** Stands it on the first solid ground found at x, z (searching down from the sky). */
		public void moveToStableSurface(double x, double z, float yaw) {
			// Starts at the level's top and steps down one block while m_46859_ holds and it is
			// above the bottom limit; the statue stands one block above where the search stops.
			BlockPos pos = BlockPos.m_274561_(x, this.m_9236_().m_151558_(), z);
			while (pos.m_123342_() > this.m_9236_().m_141937_() && this.m_9236_().m_46859_(pos)) {
				pos = pos.m_7495_();
			}
			this.m_7678_(x, pos.m_123342_() + 1.0D, z, yaw, 0.0F);
		}

		@Nullable
		private LivingEntity getOwner() {
			// Null unless on the server with a stored id whose entity is loaded and living.
			return this.ownerId != null && this.m_9236_() instanceof net.minecraft.server.level.ServerLevel server
					&& server.m_8791_(this.ownerId) instanceof LivingEntity living ? living : null;
		}

		/** Every five seconds a purple dragon goes for the summoner's foe (or whoever hurt the statue). */
		@Override
		public void m_8119_() {
			super.m_8119_();
			// Clients, sitting statues and every count not divisible by 100 stop here.
			if (this.m_9236_().m_5776_() || this.isSitting() || this.f_19797_ % 100 != 0) {
				return;
			}
			LivingEntity owner = this.getOwner();
			// A Mob owner gives its current target, any other owner gives its m_21214_ result, and
			// no owner gives none.
			LivingEntity target = owner instanceof Mob mob ? mob.m_5448_() : owner != null ? owner.m_21214_() : null;
			if (target == null) {
				// Falls back to the statue's own m_21188_ result.
				target = this.m_21188_();
			}
			// The owner is never chosen, even when the fallback returns it.
			if (target != null && target.m_6084_() && target != owner && ItemJutsu.canTarget(target)) {
				EntityPurpleDragon dragon = new EntityPurpleDragon(this, target);
				this.m_9236_().m_7967_(dragon);
			}
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			// A sitting statue takes no damage, and the call returns false.
			return !this.isSitting() && super.m_6469_(source, amount);
		}

		@Override
		public boolean m_6094_() {
			return false;
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			// Sitting is always written, but Owner is written only when set and read only when
			// present, so an ownerless statue stays ownerless.
			tag.m_128379_("Sitting", this.isSitting());
			if (this.ownerId != null) {
				tag.m_128362_("Owner", this.ownerId);
			}
		}

		@Override
		public void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			this.f_19804_.m_135381_(SITTING, tag.m_128471_("Sitting"));
			if (tag.m_128403_("Owner")) {
				this.ownerId = tag.m_128342_("Owner");
			}
		}
	}

	/** A purple dragon from the statue's mouth; it bites into its target and drags out its soul. */
	public static class EntityPurpleDragon extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		private static final int SEGMENTS = 24;
		/**
		 * Newest first: each entry holds one update's change in yaw and pitch.
		 */
		private final List<ProcedureUtils.Vec2f> partRot = new ArrayList<>();
		/**
		 * Never written to NBT here, and the level constructor leaves it null, so such a dragon
		 * removes itself on its first server update.
		 */
		@Nullable
		private LivingEntity target;

		public EntityPurpleDragon(EntityType<? extends EntityPurpleDragon> type, Level level) {
			super(type, level);
			this.setOGSize(0.8F, 0.8F);
			this.m_20242_(true);
		}

		public EntityPurpleDragon(EntityCustom statue, LivingEntity target) {
			this(ModEntities.PURPLE_DRAGON.get(), statue.m_9236_());
			this.target = target;
			this.setEntityScale(2.0F);
			// Starts at statue.m_20299_(1.0F) and is first aimed at the target's feet at speed 0.8
			// with no spread.
			Vec3 mouth = statue.m_20299_(1.0F);
			this.m_6034_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_);
			Vec3 to = target.m_20182_().m_82546_(mouth);
			this.shoot(to.f_82479_, to.f_82480_, to.f_82481_, 0.8F, 0.0F, false);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.NINJUTSU;
		}

		public List<ProcedureUtils.Vec2f> getPartRot() {
			return this.partRot;
		}

		@Override
		public void m_8119_() {
			// Rotation is saved before the move so the history records this update's turn.
			float prevYaw = this.m_146908_();
			float prevPitch = this.m_146909_();
			if (!this.m_9236_().m_5776_() && this.target != null && this.target.m_6084_()) {
				// Re-aimed on the server at the target's mid-height on each update, before the
				// parent moves it.
				Vec3 to = this.target.m_20182_().m_82520_(0.0D, this.target.m_20206_() * 0.5D, 0.0D).m_82546_(this.m_20182_());
				this.shootPrecise(to.f_82479_, to.f_82480_, to.f_82481_, 0.8F);
			}
			super.m_8119_();
			// Runs on both sides, inserts at the front and drops index SEGMENTS, so at most 24
			// entries remain.
			this.partRot.add(0, new ProcedureUtils.Vec2f(this.m_146908_() - prevYaw, this.m_146909_() - prevPitch));
			if (this.partRot.size() > SEGMENTS) {
				this.partRot.remove(SEGMENTS);
			}
			// Ends after 200 updates or once the target is gone or dead.
			if (!this.m_9236_().m_5776_() && (this.getTicksAlive() > 200 || this.target == null || !this.target.m_6084_())) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			// Only its own target counts; other hits leave it flying.
			if (result instanceof EntityHitResult hit && hit.m_82443_() instanceof LivingEntity living && living == this.target) {
				living.f_19802_ = 0;
				// A quarter of max health with a floor of 10: max health 200 gives 50, and 20
				// gives 10; no attacker entity is credited.
				living.m_6469_(ItemJutsu.causeJutsuDamage(this, null), Math.max(10.0F, living.m_21233_() * 0.25F));
				this.m_146870_();
			}
		}
	}
}
