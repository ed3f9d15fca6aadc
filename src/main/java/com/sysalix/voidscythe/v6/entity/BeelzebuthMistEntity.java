/*
 * Creates an effect that rides 1.5 blocks in front of its owner's eyes and eats whatever lies
 * along their view on each server tick. It removes other entities' projectiles, deals heavy damage
 * plus an effect to living targets in front of the owner, captures nearly dead ones through
 * RimuruReleaseSystem.captureForm, and can clear blocks or fluids. Its reach RANGE starts at 3,
 * grows toward ATTACKING_RANGE and shrinks near the end of its life; the server hit box and the
 * client animation both read these from synced data. The owner UUID is kept server-side for
 * reloads, and the mist is discarded once the owner is missing or dead or its life runs out.
 */
package com.sysalix.voidscythe.v6.entity;

import com.sysalix.voidscythe.v6.registry.V6Entities;
import com.sysalix.voidscythe.v6.system.NarutoAdminSystem;
import com.sysalix.voidscythe.v6.system.RimuruReleaseSystem;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class BeelzebuthMistEntity extends Entity implements GeoEntity {
   private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.m_135353_(BeelzebuthMistEntity.class, EntityDataSerializers.f_135028_);
   private static final EntityDataAccessor<Float> RANGE = SynchedEntityData.m_135353_(BeelzebuthMistEntity.class, EntityDataSerializers.f_135029_);
   /**
    * Target that RANGE grows toward; 15 unless create sets it.
    */
   private static final EntityDataAccessor<Float> ATTACKING_RANGE = SynchedEntityData.m_135353_(BeelzebuthMistEntity.class, EntityDataSerializers.f_135029_);
   private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.m_135353_(BeelzebuthMistEntity.class, EntityDataSerializers.f_135028_);
   /**
    * Wrapped to 0..3 by setBlockMode; the default 0 leaves blocks alone, and create does not
    * change it, so block eating needs a separate setBlockMode call.
    */
   private static final EntityDataAccessor<Integer> BLOCK_MODE = SynchedEntityData.m_135353_(BeelzebuthMistEntity.class, EntityDataSerializers.f_135028_);
   private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
   private UUID ownerUuid;

   public BeelzebuthMistEntity(EntityType<? extends BeelzebuthMistEntity> type, Level level) {
      super(type, level);
      // No collisions and no gravity; position is instead set directly on every tick.
      this.f_19794_ = true;
      this.m_20242_(true);
   }

   public static BeelzebuthMistEntity create(ServerLevel level, LivingEntity owner, float attackingRange) {
      BeelzebuthMistEntity mist = new BeelzebuthMistEntity(V6Entities.BEELZEBUTH_MIST.get(), level);
      mist.setOwner(owner);
      mist.setRange(3.0F);
      mist.setAttackingRange(attackingRange);
      mist.setLife(80);
      // Starts 1.5 blocks ahead of the owner's eyes along the normalized look vector, the same
      // spot tick keeps it at.
      mist.m_146884_(owner.m_146892_().m_82549_(owner.m_20154_().m_82541_().m_82490_(1.5D)));
      return mist;
   }

   protected void m_8097_() {
      this.f_19804_.m_135372_(OWNER, Integer.valueOf(-1));
      this.f_19804_.m_135372_(RANGE, Float.valueOf(0.0F));
      this.f_19804_.m_135372_(ATTACKING_RANGE, Float.valueOf(15.0F));
      this.f_19804_.m_135372_(LIFE, Integer.valueOf(80));
      this.f_19804_.m_135372_(BLOCK_MODE, Integer.valueOf(0));
   }

   public void setOwner(LivingEntity owner) {
      this.ownerUuid = owner.m_20148_();
      this.f_19804_.m_135381_(OWNER, Integer.valueOf(owner.m_19879_()));
   }

   /**
    * Synced id first; the UUID fallback runs only server-side and refreshes the synced id, so
    * clients keep following the owner after a reload.
    */
   public LivingEntity getOwner() {
      Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(OWNER).intValue());
      if (entity instanceof LivingEntity living) {
         return living;
      } else {
         // Fall back to the saved UUID, e.g. after a reload when the synced id is stale
         if (this.ownerUuid != null && this.m_9236_() instanceof ServerLevel server) {
            Entity tracked = server.m_8791_(this.ownerUuid);
            if (tracked instanceof LivingEntity living) {
               this.f_19804_.m_135381_(OWNER, Integer.valueOf(tracked.m_19879_()));
               return living;
            }
         }

         return null;
      }
   }

   public float getRange() {
      return this.f_19804_.m_135370_(RANGE).floatValue();
   }

   public void setRange(float range) {
      this.f_19804_.m_135381_(RANGE, Float.valueOf(range));
   }

   public float getAttackingRange() {
      return this.f_19804_.m_135370_(ATTACKING_RANGE).floatValue();
   }

   public void setAttackingRange(float range) {
      this.f_19804_.m_135381_(ATTACKING_RANGE, Float.valueOf(range));
   }

   public int getLife() {
      return this.f_19804_.m_135370_(LIFE).intValue();
   }

   public void setLife(int life) {
      this.f_19804_.m_135381_(LIFE, Integer.valueOf(life));
   }

   public int getBlockMode() {
      return this.f_19804_.m_135370_(BLOCK_MODE).intValue();
   }

   public void setBlockMode(int mode) {
      // floorMod wraps any int into 0..3, e.g. 5 becomes 1 and -1 becomes 3.
      this.f_19804_.m_135381_(BLOCK_MODE, Integer.valueOf(Math.floorMod(mode, 4)));
   }

   @Override
   public void m_8119_() {
      super.m_8119_();
      LivingEntity owner = this.getOwner();
      if (owner != null && owner.m_6084_()) {
         // Re-anchored to the owner and given its head yaw and pitch every tick on both sides, so
         // the mist follows the view without motion of its own.
         this.m_146884_(owner.m_146892_().m_82549_(owner.m_20154_().m_82541_().m_82490_(1.5D)));
         this.m_146922_(owner.m_6080_());
         this.m_146926_(owner.m_146909_());
         // Shrink during the last ticks, otherwise grow towards the attacking range
         if (this.getLife() - this.f_19797_ < 29 && this.getRange() > 1.0F) {
            // Shrinks by a thirtieth of the attacking range per tick down to 1, e.g. 15 loses 0.5
            // per tick and reaches 1 after 28 ticks; growth adds 0.25 per tick, so going from 3 to
            // 15 takes 48 ticks.
            this.setRange(Math.max(1.0F, this.getRange() - this.getAttackingRange() / 30.0F));
         } else if (this.getRange() < this.getAttackingRange()) {
            this.setRange(Math.min(this.getAttackingRange(), this.getRange() + 0.25F));
         }

         if (!this.m_9236_().f_46443_) {
            // Damage and block changes run only on the server; range changes go through synced
            // data, so clients see the same reach.
            this.consume(owner);
         }

         if (this.f_19797_ >= this.getLife()) {
            this.m_146870_();
         }
      } else {
         this.m_146870_();
      }
   }

   private void consume(LivingEntity owner) {
      Vec3 from = owner.m_146892_();
      // The box spans from the eyes to the point range blocks along the look, inflated by a fifth
      // of the range but at least 1, e.g. range 15 inflates it by 3 on every side.
      Vec3 to = from.m_82549_(owner.m_20154_().m_82541_().m_82490_((double)this.getRange()));
      AABB box = (new AABB(from, to)).m_82400_(Math.max(1.0D, (double)this.getRange() * 0.2D));

      for(Projectile projectile : this.m_9236_().m_6443_(Projectile.class, box, p -> p.m_19749_() != owner)) {
         projectile.m_146870_();
      }

      for(LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, box, next -> next != owner && next.m_6084_() && !next.m_7307_(owner))) {
         Vec3 direction = target.m_20191_().m_82399_().m_82546_(from).m_82541_();
         // The box also covers space beside and behind the eyes, so only targets whose center lies
         // in front of the owner, with a positive dot product against the look, are hit.
         if (!(owner.m_20154_().m_82541_().m_82526_(direction) <= 0.0D)) {
            // Each eligible target takes 150 damage and a 300-tick effect at amplifier 0 on every
            // server tick it stays in front.
            target.m_6469_(this.m_269291_().m_269104_(this, owner), 150.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 300, 0, true, false, true));
            // There is no distance condition and no extra kill hit: capture happens whenever the
            // target ends the hit dead or at or below 5% of max health.
            if (!target.m_6084_() || target.m_21223_() <= target.m_21233_() * 0.05F) {
               RimuruReleaseSystem.captureForm(owner, target);
               this.collectDrops(owner, target.m_20182_());
            }
         }
      }

      // Blocks are taken along the normalized look from the eye position, not from the entity's
      // own box.
      this.consumeLookedAtBlocks(from, owner.m_20154_().m_82541_());
   }

   private void consumeLookedAtBlocks(Vec3 from, Vec3 look) {
      // Nothing changes while the admin world-damage switch is off.
      if (!NarutoAdminSystem.worldDamageEnabled(this.m_9236_())) {
         return;
      }

      // Mode 0 is off, 1 skips fluids, 2 takes only fluids, 3 takes both
      int mode = this.getBlockMode();
      if (mode != 0 && this.m_9236_() instanceof ServerLevel server) {
         // Steps 0.75 blocks from 1 up to the range and clears a 3x3x3 cube around each sample, so
         // the cubes overlap; range 15 gives 19 samples, from 1 to 14.5.
         for(double distance = 1.0D; distance <= (double)this.getRange(); distance += 0.75D) {
            BlockPos center = BlockPos.m_274446_(from.m_82549_(look.m_82490_(distance)));

            for(BlockPos pos : BlockPos.m_121940_(center.m_7918_(-1, -1, -1), center.m_7918_(1, 1, 1))) {
               BlockState state = server.m_8055_(pos);
               // A block counts as fluid when its fluid state is not empty, which includes
               // waterlogged blocks.
               boolean fluid = !state.m_60819_().m_76178_();
               // Air and blocks with negative hardness, which marks them unbreakable, are never
               // taken.
               if ((mode != 1 || !fluid) && (mode != 2 || fluid) && !state.m_60795_() && !(state.m_60800_(server, pos) < 0.0F)) {
                  server.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
               }
            }
         }
      }

   }

   /**
    * A player owner receives item entities in a 2-block box around the victim, or has them
    * teleported to its position when addItem returns false.
    */
   private void collectDrops(LivingEntity owner, Vec3 location) {
      if (owner instanceof Player player) {
         AABB box = AABB.m_165882_(location, 2.0D, 2.0D, 2.0D);

         for(ItemEntity item : this.m_9236_().m_45976_(ItemEntity.class, box)) {
            if (player.m_36356_(item.m_32055_())) {
               item.m_146870_();
            } else {
               item.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            }
         }

      }
   }

   /**
    * RANGE is saved as well, so a reloaded mist resumes at its current reach rather than
    * restarting from 3.
    */
   protected void m_7380_(CompoundTag tag) {
      if (this.ownerUuid != null) {
         tag.m_128362_("Owner", this.ownerUuid);
      }

      tag.m_128350_("Range", this.getRange());
      tag.m_128350_("AttackingRange", this.getAttackingRange());
      tag.m_128405_("Life", this.getLife());
      tag.m_128405_("BlockMode", this.getBlockMode());
   }

   protected void m_7378_(CompoundTag tag) {
      if (tag.m_128403_("Owner")) {
         this.ownerUuid = tag.m_128342_("Owner");
      }

      this.setRange(tag.m_128457_("Range"));
      this.setAttackingRange(tag.m_128457_("AttackingRange"));
      this.setLife(tag.m_128451_("Life"));
      // BlockMode passes through the wrapping setter, so any stored int loads as 0..3.
      this.setBlockMode(tag.m_128451_("BlockMode"));
   }

   @Override
   public boolean m_6087_() {
      // Not pickable, so players cannot target or hit it.
      return false;
   }

   @Override
   public Packet<ClientGamePacketListener> m_5654_() {
      // Uses the Forge spawn packet so the client can build this modded entity type.
      return NetworkHooks.getEntitySpawningPacket(this);
   }

   public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
      controllers.add(new AnimationController[]{new AnimationController(this, "controller", 0, state -> {
         // Follows the same timing as tick: the forming clip holds for the first 30 ticks, the
         // stop clip plays once fewer than 29 ticks remain, and the loop runs in between.
         if (this.f_19797_ < 30) {
            return state.setAndContinue(RawAnimation.begin().thenPlayAndHold("animation.model.10_blocks_form"));
         } else {
            return this.getLife() - this.f_19797_ < 29 ? state.setAndContinue(RawAnimation.begin().thenPlayAndHold("animation.gluttony_mist.stop")) : state.setAndContinue(RawAnimation.begin().thenLoop("animation.model.10_blocks_loop"));
         }
      })});
   }

   public AnimatableInstanceCache getAnimatableInstanceCache() {
      return this.cache;
   }
}
