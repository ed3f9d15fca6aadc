/*
 * Creates a clone of a living target that pulls the target (its summoner) into it and hits back
 * through it. Jutsu.createJutsu spawns an EC built from the entity the caster looks at and files
 * it under the caster in two static maps. While the clone and summoner are both alive, each
 * m_8119_ call runs spectate: the summoner's view and position are bound to the clone, and the
 * clone's id is stored under SPECTATING_ID. Damage taken by the clone is passed on to the
 * summoner. On removal the summoner is released at the clone's position and the map entries are
 * dropped.
 */
package net.quavivel.entity;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemInton;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureCameraShake;
import net.quavivel.procedure.ProcedureOnLivingUpdate;
import net.quavivel.procedure.ProcedureRenderView;
import net.quavivel.procedure.ProcedureSync;
import net.quavivel.procedure.ProcedureUtils;

public class EntityBloodGenjutsu {

	/**
	 * Key in the summoner's persistent data holding the clone's m_19879_ while bound; spectate
	 * writes it and Jutsu.getJutsuEntity reads it back.
	 */
	public static final String SPECTATING_ID = "EntityBloodGenjutsuSpectatingEntityId";
	/**
	 * Limit on EC.idleTicks before the clone removes itself; also sent with the appearance
	 * particle packet.
	 */
	private static final int DURATION = 120;

	public static class EC extends EntityClone.Base {
		private int idleTicks;
		/**
		 * pathSet, once true, makes tryMoveTo refuse; cleanupDone lets the release in m_142687_
		 * run once even if it is called again.
		 */
		private boolean pathSet, cleanupDone;

		public EC(EntityType<? extends EC> type, Level world) {
			super(type, world);
			shouldDefendSummoner = false;
			this.m_274367_(3f);
			this.m_21530_();
		}

		public EC(Level world) {
			this(ModEntities.BLOOD_GENJUTSU.get(), world);
		}

		/**
		 * Copies the target's name, position, rotation fields, each equipment stack and its
		 * m_21233_ and m_21223_ values, so the clone matches the entity it is bound to.
		 */
		public EC(LivingEntity e) {
			this(e.m_9236_());
			setSummoner(e);

			m_6593_(e.m_7755_());
			this.m_20359_(e);
			this.m_146922_(e.m_146908_());
			this.m_146926_(e.m_146909_());
			this.f_20883_ = e.f_20883_;
			this.f_20885_ = e.f_20885_;

			for (EquipmentSlot slot : EquipmentSlot.values())
				this.m_8061_(slot, e.m_6844_(slot).m_41777_());

			setAttributeBase(Attributes.f_22277_, 64D);
			setAttributeBase(Attributes.f_22279_, 0.25D);
			setAttributeBase(Attributes.f_22281_, ProcedureUtils.getModifiedAttackDamage(e));
			setAttributeBase(Attributes.f_22276_, e.m_21233_());
			this.m_21153_(e.m_21223_());
		}

		public static AttributeSupplier.Builder createAttributes() {
			return EntityClone.Base.createAttributes();
		}

		/**
		 * Skips attributes the entity lacks instead of failing.
		 */
		private void setAttributeBase(Attribute attribute, double value) {
			AttributeInstance att = this.m_21051_(attribute);
			if (att != null)
				att.m_22100_(value);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.KETSURYUGAN;
		}

		@Override
		protected void m_8099_() {
			this.f_21345_.m_25352_(0, new FloatGoal(this));
			this.f_21345_.m_25352_(1, new EntityNinjaMob.AILeapAtTarget(this, 0.8f));
			this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2, false));
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			LivingEntity summoner = this.getSummoner();
			if (this.m_6084_() && summoner != null && summoner.m_6084_()) {
				// Client side only, when the summoner's m_20205_ is at least the clone's: x and z
				// get half the m_20205_ difference plus 0.01, and y gets the full m_20206_
				// difference plus 0.01, so equal sizes give 0.01 on every axis.
				if (this.m_9236_().m_5776_() && summoner.m_20205_() >= this.m_20205_())
					this.m_20011_(this.m_142242_().m_82377_(Math.max(0D, summoner.m_20205_() - this.m_20205_()) * 0.5D + 0.01D,
							Math.max(0D, summoner.m_20206_() - this.m_20206_()) + 0.01D,
							Math.max(0D, summoner.m_20205_() - this.m_20205_()) * 0.5D + 0.01D));
				// Called on every pass, so the short-lived effects and counters set in spectate
				// keep being refreshed.
				spectate(summoner, this);
				if (!this.m_9236_().m_5776_()) {
					// The heartbeat plays once, when f_19797_ is 5; the camera shake repeats
					// whenever f_19797_ % 20 is 1, that is at 1, 21, 41 and so on.
					if (this.f_19797_ == 5 && summoner instanceof ServerPlayer s)
						s.m_9236_().m_6263_(null, summoner.m_20185_(), summoner.m_20186_(), summoner.m_20189_(), ModSounds.HEARTBEAT.get(), SoundSource.PLAYERS, 5F, 1F);
					if (this.f_19797_ % 20 == 1 && summoner instanceof ServerPlayer s)
						ProcedureCameraShake.sendToClient(s, 21, 2F);
				}
				for (EquipmentSlot slot : EquipmentSlot.values()) {
					ItemStack item = this.m_6844_(slot);
					if (!item.m_41619_())
						item.m_41666_(this.m_9236_(), this, slot.m_20749_(), false);
				}
			} else if (!this.m_9236_().m_5776_()) {
				this.m_146870_();
			}
		}

		@Override
		protected void m_8024_() {
			super.m_8024_();
			// idleTicks only grows while there is no live target and m_21573_().m_26571_() holds,
			// so from 0 it reaches 121 after 121 idle passes and the next pass removes the clone.
			if (this.idleTicks > DURATION) {
				this.m_146870_();
			} else if (this.m_5448_() == null || !this.m_5448_().m_6084_()) {
				if (this.m_21573_().m_26571_())
					this.idleTicks++;
			}
		}

		/**
		 * Accepts only one move order, because success sets pathSet; any target change also sets
		 * pathSet, so after that no moves are taken.
		 */
		public boolean tryMoveTo(double x, double y, double z, double speed) {
			LivingEntity summoner = this.getSummoner();
			if (summoner != null && ItemDojutsu.wearingAnyDojutsu(summoner))
				return false;
			if (!pathSet && this.m_21573_().m_26519_(x, y, z, speed)) {
				pathSet = true;
				return true;
			}
			return false;
		}

		@Override
		public void m_6710_(@Nullable LivingEntity target) {
			// A non-null target is refused if it is the clone itself or the summoner wears any
			// dojutsu; null always goes through and still sets pathSet.
			if (target != null) {
				LivingEntity summoner = this.getSummoner();
				if ((target == this) || (summoner != null && ItemDojutsu.wearingAnyDojutsu(summoner)))
					return;
			}
			this.pathSet = true;
			super.m_6710_(target);
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			// 实体被攻击时，对主人造成伤害
			LivingEntity owner = this.getSummoner();
			// The hit goes to the summoner, its m_6703_ gets the attacking living entity, and the
			// clone's value is reset to the summoner's m_21223_, keeping the two matched; without
			// an owner the clone takes the hit itself.
			if (owner != null && (!owner.m_6673_(source) || source.m_19390_())) {
				Entity entity = source.m_7639_();
				if (entity instanceof LivingEntity l)
					owner.m_6703_(l);
				boolean damageSucceeded = owner.m_6469_(source, amount);
				this.m_21153_(owner.m_21223_());
				return damageSucceeded;
			}
			return super.m_6469_(source, amount);
		}

		@Override
		public boolean m_7327_(Entity entity) {
			return ProcedureUtils.attackEntityAsMob(this, entity);
		}

		@Override
		public void m_142687_(RemovalReason reason) {
			// Server side only, and guarded by cleanupDone: the summoner is unbound, placed where
			// the clone stood, has the hide flag cleared and the clone leaves the Jutsu maps.
			if (!this.m_9236_().m_5776_() && !this.cleanupDone) {
				this.cleanupDone = true;
				LivingEntity summoner = this.getSummoner();
				if (summoner != null) {
					spectate(summoner, null);
					summoner.m_6021_(this.m_20185_(), this.m_20186_(), this.m_20189_());
					summoner.getPersistentData().m_128473_("TempData_completeHideIfInvisible");
				}
				Jutsu.removeFromAffectedList(this);
			}
			super.m_142687_(reason);
		}

		// Binds the entity's view and position to the target, or releases it when target is null
		private void spectate(LivingEntity entity, @Nullable LivingEntity target) {
			// -1 stands for released; the camera, noClip and the stored id change only when the
			// stored id differs, so repeated calls with the same target do not resend them.
			int id = target == null ? -1 : target.m_19879_();
			if (entity.getPersistentData().m_128451_(SPECTATING_ID) != id) {
				if (entity instanceof ServerPlayer p)
					p.m_9213_(target);
				if (target != null) {
					ProcedureOnLivingUpdate.setNoClip(entity, true);
					entity.getPersistentData().m_128405_(SPECTATING_ID, target.m_19879_());
				} else {
					ProcedureOnLivingUpdate.setNoClip(entity, false);
					entity.getPersistentData().m_128473_(SPECTATING_ID);
				}
			}
			// These values last only 2 or 5, so they lapse soon after the clone stops calling
			// spectate each pass; a Mob gets its AI paused and a hide flag, a ServerPlayer gets
			// fog instead.
			if (target != null) {
				if (entity instanceof Mob m) {
					ProcedureOnLivingUpdate.disableAIfor(m, 5);
					entity.getPersistentData().m_128379_("TempData_completeHideIfInvisible", true);
				} else if (entity instanceof ServerPlayer p)
					ProcedureRenderView.changeFogForPlayer(p, 24, 4, 0.3F, 0F, 0F, 0.1F);
				entity.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 2, 0, false, false));
				entity.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 2, 0, false, false));
				entity.getPersistentData().m_128347_("InvulnerableTime", 5);
				ProcedureOnLivingUpdate.setUntargetable(entity, 5);
				entity.f_20883_ = target.f_20883_;
				entity.f_20885_ = target.f_20885_;
				// Moving the entity onto the target each pass keeps the summoner locked inside the
				// clone.
				entity.m_6021_(target.m_20185_(), target.m_20186_(), target.m_20189_());
				entity.f_19864_ = true;
			}
		}

		@Override
		public void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			// pathSet is stored, so a clone that already took its one move order or a target stays
			// locked after reload.
			this.idleTicks = tag.m_128451_("idleTicks");
			this.pathSet = tag.m_128471_("pathSet");
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			tag.m_128405_("idleTicks", this.idleTicks);
			tag.m_128379_("pathSet", this.pathSet);
		}

		@Override
		public Packet<ClientGamePacketListener> m_5654_() {
			return NetworkHooks.getEntitySpawningPacket(this);
		}
	}


	public static class Jutsu implements ItemJutsu.IJutsuCallback {

		/**
		 * Caster to the clones it made; REVERSE_LOOKUP maps each clone back to its caster so
		 * removal can find the right list.
		 */
		private static final Map<LivingEntity, List<EC>> AFFECTED_ENTITIES = Maps.newHashMap();
		private static final Map<EC, LivingEntity> REVERSE_LOOKUP = Maps.newHashMap();

		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// Looks up to 48 ahead; misses and hits on entities that are not living end at return
			// false.
			HitResult objectMouseOver = ProcedureUtils.objectEntityLookingAt(entity, 48D, 3D);
			if (objectMouseOver != null && objectMouseOver.m_6662_() != HitResult.Type.MISS) {
				if (objectMouseOver instanceof EntityHitResult e && e.m_82443_() instanceof LivingEntity target) {
					// A living entity within 10 that Genjutsu allows gets a new clone and returns
					// true; otherwise the caster's live clones are sent to attack it and nothing
					// new is made.
					if (target.m_20270_(entity) <= 10 && (new ItemInton.Genjutsu()).canTargetBeAffected(entity, target)) {
						if (target instanceof ServerPlayer) {
							ProcedureSync.MobAppearanceParticle.send((ServerPlayer) target, entity.m_19879_(), 40, DURATION);
						}
						if (entity.m_9236_() instanceof ServerLevel)
							((ServerLevel) entity.m_9236_()).m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), ModSounds.HEARTBEAT.get(), SoundSource.PLAYERS, 5F, 1F);
						EC src = new EC(target);
						entity.m_9236_().m_7967_(src);
						addToAffectedList(entity, src);
						return true;
					} else {
						List<EC> entities = AFFECTED_ENTITIES.get(entity);
						if (entities != null)
							for (EC ent : entities)
								if (ent.m_6084_())
									ent.m_6710_(target);
					}
				} else if (objectMouseOver.m_6662_() == HitResult.Type.BLOCK) {
					List<EC> entities = AFFECTED_ENTITIES.get(entity);
					if (entities != null) {
						Vec3 pos = objectMouseOver.m_82450_();
						for (EC ent : entities)
							if (ent.m_6084_())
								ent.tryMoveTo(pos.f_82479_, pos.f_82480_, pos.f_82481_, 1D);
					}
				}
				return false;
			}
			return false;
		}

		private static void addToAffectedList(LivingEntity owner, EC entity) {
			AFFECTED_ENTITIES.computeIfAbsent(owner, e -> Lists.newArrayList()).add(entity);
			REVERSE_LOOKUP.put(entity, owner);
		}

		/**
		 * Drops the caster's list when it empties, then sweeps out entries whose clone or caster
		 * is no longer m_6084_.
		 */
		private static void removeFromAffectedList(EC entity) {
			LivingEntity owner = REVERSE_LOOKUP.get(entity);
			if (owner != null) {
				List<EC> list = AFFECTED_ENTITIES.get(owner);
				if (list != null) {
					list.remove(entity);
					if (list.isEmpty())
						AFFECTED_ENTITIES.remove(owner);
				}
			}
			REVERSE_LOOKUP.remove(entity);
			cleanupDeadReferences();
		}

		private static void cleanupDeadReferences() {
			Iterator<Map.Entry<LivingEntity, List<EC>>> iter = AFFECTED_ENTITIES.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<LivingEntity, List<EC>> entry = iter.next();
				entry.getValue().removeIf(ent -> ent == null || !ent.m_6084_());
				if (entry.getKey() == null || !entry.getKey().m_6084_() || entry.getValue().isEmpty())
					iter.remove();
			}
			REVERSE_LOOKUP.entrySet().removeIf(entry -> entry.getKey() == null || !entry.getKey().m_6084_());
		}

		@Override
		public boolean isActivated(LivingEntity entity) {
			Entity jutsuEntity = this.getJutsuEntity(entity);
			return jutsuEntity != null && jutsuEntity.m_6084_();
		}

		@Override
		public void deactivate(LivingEntity entity) {
			Entity jutsuEntity = this.getJutsuEntity(entity);
			if (jutsuEntity instanceof EC src) {
				if (src.m_6084_())
					src.m_146870_();
				else
					removeFromAffectedList(src);
			}
		}

		@Nullable
		private Entity getJutsuEntity(LivingEntity entity) {
			Entity id = entity.m_9236_().m_6815_(entity.getPersistentData().m_128451_(SPECTATING_ID));
			return id instanceof EC ? id : null;
		}

	}

	private EntityBloodGenjutsu() {}

}
