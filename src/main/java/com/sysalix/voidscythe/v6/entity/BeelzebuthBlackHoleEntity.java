/*
 * Spawns a server-driven vortex tied to a living owner. Each tick it drags nearby non-allied
 * living entities toward itself and damages them every 20 ticks. It finishes off those near its
 * core that are nearly dead, passing them to RimuruReleaseSystem.captureForm and moving their
 * drops to a player owner. Size, life, owner id and the block flag live in synced entity data so
 * clients see the same values, while the owner UUID is kept only as a field and in saved data.
 * Size drives both the pull range and the kill radius, and a hole whose owner cannot be resolved
 * or is dead discards itself on its next tick.
 */
package com.sysalix.voidscythe.v6.entity;

import com.sysalix.voidscythe.v6.registry.V6Entities;
import com.sysalix.voidscythe.v6.system.NarutoAdminSystem;
import com.sysalix.voidscythe.v6.system.RimuruReleaseSystem;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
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

public final class BeelzebuthBlackHoleEntity extends Entity implements GeoEntity {
   /**
    * Entity id of the owner, -1 until setOwner runs; ids are not stable across reloads, so
    * getOwner can rebuild it from ownerUuid.
    */
   private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.m_135353_(BeelzebuthBlackHoleEntity.class, EntityDataSerializers.f_135028_);
   private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(BeelzebuthBlackHoleEntity.class, EntityDataSerializers.f_135029_);
   private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.m_135353_(BeelzebuthBlackHoleEntity.class, EntityDataSerializers.f_135028_);
   private static final EntityDataAccessor<Boolean> BLOCKS = SynchedEntityData.m_135353_(BeelzebuthBlackHoleEntity.class, EntityDataSerializers.f_135035_);
   private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
   /**
    * Server-side reference to the owner that survives saving; it is not part of the synced data.
    */
   private UUID ownerUuid;

   public BeelzebuthBlackHoleEntity(EntityType<? extends BeelzebuthBlackHoleEntity> type, Level level) {
      super(type, level);
      // Moves through blocks without collision and ignores gravity, so it stays where the caller
      // placed it.
      this.f_19794_ = true;
      this.m_20242_(true);
   }

   /**
    * Life is an absolute tick count compared with the entity's own tick counter, so 60 lasts about
    * three seconds unless extendLife raises it; position is not set here and must be set by the
    * caller.
    */
   public static BeelzebuthBlackHoleEntity create(ServerLevel level, LivingEntity owner, float size, boolean blocks) {
      BeelzebuthBlackHoleEntity hole = new BeelzebuthBlackHoleEntity(V6Entities.BEELZEBUTH_BLACK_HOLE.get(), level);
      hole.setOwner(owner);
      hole.setHoleSize(size);
      hole.setLife(60);
      hole.setBlockConsumption(blocks);
      return hole;
   }

   /**
    * Defaults used until create or loading overwrite them; OWNER -1 matches no entity, so a hole
    * that never gets an owner is discarded on its first tick.
    */
   protected void m_8097_() {
      this.f_19804_.m_135372_(OWNER, Integer.valueOf(-1));
      this.f_19804_.m_135372_(SIZE, Float.valueOf(3.0F));
      this.f_19804_.m_135372_(LIFE, Integer.valueOf(60));
      this.f_19804_.m_135372_(BLOCKS, Boolean.valueOf(false));
   }

   public void setOwner(LivingEntity owner) {
      this.ownerUuid = owner.m_20148_();
      this.f_19804_.m_135381_(OWNER, Integer.valueOf(owner.m_19879_()));
   }

   /**
    * Tries the synced id first, which works on both sides; on success the UUID fallback rewrites
    * the synced id so later lookups and clients resolve the owner directly, and null is returned
    * when neither resolves.
    */
   public LivingEntity getOwner() {
      Entity current = this.m_9236_().m_6815_(this.f_19804_.m_135370_(OWNER).intValue());
      if (current instanceof LivingEntity living) {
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

   public float getHoleSize() {
      return this.f_19804_.m_135370_(SIZE).floatValue();
   }

   public void setHoleSize(float size) {
      // Clamped to 3..8, e.g. 10 becomes 8 and 1 becomes 3; loading also goes through here, so a
      // missing Size tag reads as 0 and becomes 3.
      this.f_19804_.m_135381_(SIZE, Float.valueOf(Math.max(3.0F, Math.min(8.0F, size))));
   }

   public int getLife() {
      return this.f_19804_.m_135370_(LIFE).intValue();
   }

   public void setLife(int life) {
      this.f_19804_.m_135381_(LIFE, Integer.valueOf(life));
   }

   public void extendLife(int ticks) {
      // Measures from the current tick count rather than adding to the remaining life, and never
      // shortens it: at tick 50 with life 60, extendLife(40) sets 90 while extendLife(5) keeps 60.
      this.setLife(Math.max(this.getLife(), this.f_19797_ + ticks));
   }

   public boolean consumesBlocks() {
      return this.f_19804_.m_135370_(BLOCKS).booleanValue();
   }

   public void setBlockConsumption(boolean enabled) {
      this.f_19804_.m_135381_(BLOCKS, Boolean.valueOf(enabled));
   }

   public float getPullRange() {
      // Grows 2.4 blocks per unit of size above 3: size 3 gives 24, size 5 gives 28.8, size 8
      // gives 36.
      return 24.0F + (this.getHoleSize() - 3.0F) * 2.4F;
   }

   @Override
   public void m_8119_() {
      // Owner checks and expiry run on both sides, but pulling, projectile removal and block
      // eating run only on the server, with blocks taken every fifth tick because each pass scans
      // a large cube.
      super.m_8119_();
      LivingEntity owner = this.getOwner();
      if (owner != null && owner.m_6084_()) {
         if (!this.m_9236_().f_46443_) {
            this.pullEntities(owner);
            this.removeProjectiles(owner);
            if (this.consumesBlocks() && this.f_19797_ % 5 == 0) {
               this.consumeBlocks();
            }
         }

         if (this.f_19797_ >= this.getLife()) {
            this.m_146870_();
         }
      } else {
         this.m_146870_();
      }
   }

   private void pullEntities(LivingEntity owner) {
      double radius = (double)this.getPullRange();
      // Searches the bounding box inflated by the pull range, so targets in the box corners beyond
      // the radius are found but get zero influence below.
      List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(radius), next -> next != owner && next.m_6084_() && !next.m_7307_(owner));

      for(LivingEntity target : targets) {
         double distance = (double)target.m_20270_(this);
         double influence = influence(distance, radius);
         if (!(influence <= 0.0D)) {
            // Adds to the target's velocity each tick a vector toward the hole of length 0.2 times
            // influence, e.g. 0.1 per tick at influence 0.5.
            Vec3 pull = this.m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(0.2D * influence);
            target.m_20256_(target.m_20184_().m_82549_(pull));
            // Flags the velocity change so it is sent to the client.
            target.f_19864_ = true;
            // Damage lands once every 20 ticks: 70 inside the hole's size radius, 25 elsewhere in
            // range.
            if (this.f_19797_ % 20 == 0) {
               target.m_6469_(this.m_269291_().m_269104_(this, owner), distance < (double)this.getHoleSize() ? 70.0F : 25.0F);
            }

            // Checked every tick, not only on damage ticks, so a target inside the size radius at
            // or below 5% health is captured at once; captureForm runs first, then a hit of ten
            // times max health, then the nearby drops are gathered.
            if (distance < (double)this.getHoleSize() && (!target.m_6084_() || target.m_21223_() <= target.m_21233_() * 0.05F)) {
               RimuruReleaseSystem.captureForm(owner, target);
               target.m_6469_(this.m_269291_().m_269104_(this, owner), target.m_21233_() * 10.0F);
               this.collectDrops(owner, target.m_20182_());
            }
         }
      }

   }

   // Full pull within 3 blocks, falling off linearly to zero at the edge of the radius
   private static double influence(double distance, double radius) {
      if (distance <= 3.0D) {
         return 1.0D;
      } else if (distance >= radius) {
         return 0.0D;
      } else {
         double lower = 3.0D;
         // With radius 24, distance 13.5 gives (24 - 13.5) / 21 = 0.5; the max keeps the divisor
         // above zero when the radius is near 3, and the clamp holds the result in 0..1.
         double progress = (radius - distance) / Math.max(0.001D, radius - lower);
         return Math.max(0.0D, Math.min(1.0D, progress));
      }
   }

   private void removeProjectiles(LivingEntity owner) {
      // Removes projectiles within 6 blocks of the owner's box unless the owner shot them,
      // wherever the owner stands relative to the hole.
      for(Projectile projectile : this.m_9236_().m_6443_(Projectile.class, owner.m_20191_().m_82400_(6.0D), shot -> shot.m_19749_() != owner)) {
         projectile.m_146870_();
      }

   }

   private void consumeBlocks() {
      if (this.m_9236_() instanceof ServerLevel server) {
         // Both the admin world-damage switch and the game rule must be on, otherwise no blocks
         // change.
         if (!NarutoAdminSystem.worldDamageEnabled(server)) {
            return;
         }

         if (!server.m_46469_().m_46207_(GameRules.f_46132_)) {
            return;
         }

         double pullRange = (double)this.getPullRange();
         double instantRange = (double)this.getHoleSize() + 3.0D;
         BlockPos center = this.m_20183_();
         // Scans the whole cube around the hole, e.g. range 24 gives radius 24 and 49^3 = 117,649
         // positions per pass, then keeps only those whose block center lies within the pull
         // range.
         int radius = (int)Math.ceil(pullRange);

         for(BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -radius, -radius), center.m_7918_(radius, radius, radius))) {
            double distance = Vec3.m_82512_(pos).m_82554_(this.m_20182_());
            if (!(distance > pullRange)) {
               BlockState state = server.m_8055_(pos);
               // Skips air and blocks with explosion resistance of 1200 or more.
               if (!state.m_60795_() && !(state.m_60734_().m_7325_() >= 1200.0F)) {
                  BlockEntity blockEntity = server.m_7702_(pos);
                  // Block entities are taken anywhere in pull range, plain blocks only close to the hole
                  if (blockEntity != null || !(distance > instantRange)) {
                     // Flag 3 updates neighbors and sends the change to clients.
                     server.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                     if (blockEntity != null) {
                        server.m_46747_(pos);
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Only player owners collect: each item entity in a 2-block box around the victim is added to
    * the inventory and removed, or teleported to the player when addItem returns false.
    */
   private void collectDrops(LivingEntity owner, Vec3 position) {
      if (owner instanceof Player player) {
         AABB box = AABB.m_165882_(position, 2.0D, 2.0D, 2.0D);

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
    * Saves the UUID rather than the synced id, since entity ids are not stable across loads.
    */
   protected void m_7380_(CompoundTag tag) {
      if (this.ownerUuid != null) {
         tag.m_128362_("Owner", this.ownerUuid);
      }

      tag.m_128350_("Size", this.getHoleSize());
      tag.m_128405_("Life", this.getLife());
      tag.m_128379_("Blocks", this.consumesBlocks());
   }

   protected void m_7378_(CompoundTag tag) {
      if (tag.m_128403_("Owner")) {
         this.ownerUuid = tag.m_128342_("Owner");
      }

      // Values pass through the setters, so a saved size is clamped again on load.
      this.setHoleSize(tag.m_128457_("Size"));
      this.setLife(tag.m_128451_("Life"));
      this.setBlockConsumption(tag.m_128471_("Blocks"));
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
      // One controller loops the idle animation for the whole life.
      controllers.add(new AnimationController[]{new AnimationController(this, "controller", 0, state -> state.setAndContinue(RawAnimation.begin().thenLoop("animation.beelzebuth_black_hole.idle")))});
   }

   public AnimatableInstanceCache getAnimatableInstanceCache() {
      return this.cache;
   }
}
