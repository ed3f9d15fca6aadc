/*
 * Summons a block of earth at the spot a caster looks at, then grips and damages living things
 * caught inside it. The nested Jutsu callback checks the charged power and ray-traces from the
 * caster's eyes. It plays a cast sound and, on the server, spawns EC at the hit point with a size
 * derived from that power. EC keeps its scale and age in synced entity data so client and server
 * agree on its hitbox. Each server tick captures targets once at age 15, pins them to their
 * capture spots, deals damage after age 25 and discards the entity after age 600.
 */
package net.quavivel.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.Particles;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

public class EntityEarthSandwich {

   public static class EC extends Entity implements ItemJutsu.IJutsu {
      private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135029_);
      private static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);

      private static final float BASE_WIDTH = 0.875f;
      private static final float BASE_HEIGHT = 0.375f;
      private static final int GROW_TIME = 30;
      private static final int CAPTURE_TICK = 15;
      private static final int DAMAGE_START = 25;
      private static final int DURATION = 600;
      private static final double CAPTURE_MARGIN = 0.75d;
      private static final double RAYTRACE_RANGE = 64d;

      /**
       * Maps each caught entity to the position it had when captured; an entry is dropped only
       * once that entity is dead or no longer overlaps this entity's box.
       */
      private final Map<LivingEntity, Vec3> caughtEntities = new HashMap<>();
      /**
       * The caster, which canTarget always excludes; it is set only by the spawning constructor.
       */
      private LivingEntity user;

      public EC(EntityType<? extends EC> entityType, Level level) {
         super(entityType, level);
         // Sets the entity's no-physics flag so movement and collision do not shift it from where
         // it was placed.
         this.f_19794_ = true;
      }

      public EC(Level level) {
         this(ModEntities.EARTH_SANDWICH.get(), level);
      }

      public EC(LivingEntity livingEntity, Vec3 vec, float scale) {
         this(livingEntity.m_9236_());
         user = livingEntity;
         // Dividing by BASE_HEIGHT makes the box height equal to power: power 2 gives scale 5.33,
         // a box 4.67 wide and 2 tall; power 20 gives 46.7 by 20.
         setScale(scale / BASE_HEIGHT);
         m_6034_(vec.f_82479_, vec.f_82480_, vec.f_82481_);
         m_146922_(livingEntity.m_6080_());
      }

      @Override
      public ItemJutsu.JutsuEnum.Type getJutsuType() {
         return ItemJutsu.JutsuEnum.Type.DOTON;
      }

      @Override
      protected void m_8097_() {
         // Registers both synced values with defaults before any setter runs; scale 1 gives the
         // base 0.875 by 0.375 box.
         this.f_19804_.m_135372_(SCALE, 1.0f);
         this.f_19804_.m_135372_(AGE, 0);
      }

      public void setScale(float value) {
         this.f_19804_.m_135381_(SCALE, value);
         // Recomputes the hitbox at once, because the dimensions are derived from the synced
         // scale.
         m_6210_();
      }

      public float getScale() {
         return this.f_19804_.m_135370_(SCALE);
      }

      public void setAge(int value) {
         this.f_19804_.m_135381_(AGE, value);
      }

      public int getAge() {
         return this.f_19804_.m_135370_(AGE);
      }

      @Override
      public void m_7350_(EntityDataAccessor<?> parameterKey) {
         super.m_7350_(parameterKey);
         // Clients get scale through sync rather than setScale, so they refresh the hitbox here to
         // match the server's.
         if (SCALE.equals(parameterKey)) {
            m_6210_();
         }
      }

      @Override
      public EntityDimensions m_6972_(Pose p_19721_) {
         final float scale = getScale();
         return EntityDimensions.m_20395_(BASE_WIDTH * scale, BASE_HEIGHT * scale);
      }

      @Override
      public void m_8119_() {
         super.m_8119_();

         // Age is read before this tick's increment, so the first tick sees 0 and plays the sound
         // once.
         final int age = getAge();
         if (age == 0) {
            playSound("rocks", 2f, 0.8f);
         }

         if (!m_9236_().m_5776_()) {
            // Capture runs on exactly one tick, and the search box is widened by 0.75 on each side
            // so entities at the edge still count.
            if (age == CAPTURE_TICK) {
               final AABB capture = m_20191_().m_82377_(CAPTURE_MARGIN, CAPTURE_MARGIN, CAPTURE_MARGIN);
               for (LivingEntity living : m_9236_().m_45976_(LivingEntity.class, capture)) {
                  if (isInsideCaptureBounds(capture, living) && canTarget(living)) {
                     caughtEntities.put(living, living.m_20182_());
                  }
               }
            }

            final float scale = getScale();

            if (!caughtEntities.isEmpty()) {
               final Iterator<Map.Entry<LivingEntity, Vec3>> entries = caughtEntities.entrySet().iterator();
               while (entries.hasNext()) {
                  final Map.Entry<LivingEntity, Vec3> entry = entries.next();
                  final LivingEntity living = entry.getKey();
                  // Entities that are briefly untargetable stay in the map while they overlap and
                  // are alive, so holding and damage can resume later.
                  if (canTarget(living)) {
                     // Hold the caught entity at the position where it was captured
                     final Vec3 pos = entry.getValue();
                     living.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);

                     if (age > DAMAGE_START) {
                        // For ages 26 to 30 the damage grows with size; at power 2, scale squared
                        // is 28.4, giving 14.2 per tick. After that it is a flat 3.
                        float dmg = age > GROW_TIME ? 3f : (scale * scale) * .5f;
                        living.m_6469_(m_269291_().m_269318_(), dmg);
                     }
                  } else {
                     if (!living.m_6084_() || !living.m_20191_().m_82381_(m_20191_())) {
                        entries.remove();
                     }
                  }
               }
            }

            if (age < GROW_TIME && m_9236_() instanceof ServerLevel serverLevel) {
               // Dust during the growth phase scales with area: at power 2, 28.4 times 6 gives 170
               // particles per tick.
               final int count = (int) (scale * scale * 6f);
               serverLevel.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50493_.m_49966_()),
                     m_20185_(), m_20186_(), m_20189_(), count, m_20205_() * 0.2d, 0.5d, m_20205_() * 0.2d, 0.15d);
            }

            // Strictly greater, so the discard happens on the tick that reads age 601.
            if (age > DURATION) {
               m_146870_();
            }
         }

         // Runs on both sides, so clients advance age locally between server syncs.
         setAge(age + 1);
      }

      @Override
      public void m_142687_(RemovalReason reason) {
         // The removed check makes the burst fire only once, before the superclass marks the
         // entity removed; the count is scale times 500, about 2666 at power 2.
         if (!m_9236_().m_5776_() && !m_213877_()) {
            Particles.spawnParticle(m_9236_(), Particles.Types.BLOCK_DUST,
                  m_20185_(), m_20186_() + m_20206_() * 0.5d, m_20189_(),
                  (int) (getScale() * 500f),
                  m_20205_() * 0.25d, m_20206_() * 0.3d, m_20205_() * 0.25d, 0, 0, 0,
                  new int[]{Block.m_49956_(Blocks.f_50493_.m_49966_()), 40});
         }

         super.m_142687_(reason);
      }

      @Override
      protected void m_7378_(CompoundTag compoundTag) {
         // Goes through setScale so a loaded entity gets its hitbox rebuilt at the saved size.
         setScale(compoundTag.m_128457_("scale"));
         setAge(compoundTag.m_128451_("age"));
      }

      @Override
      protected void m_7380_(CompoundTag compoundTag) {
         compoundTag.m_128350_("scale", getScale());
         compoundTag.m_128405_("age", getAge());
      }

      private boolean canTarget(LivingEntity livingEntity) {
         // Rejects null, the caster and dead entities; spectating players are excluded next.
         if (livingEntity == null || livingEntity == user || !livingEntity.m_6084_()) {
            return false;
         }
         if (livingEntity instanceof Player player && player.m_5833_()) {
            return false;
         }
         // A missing UntargetableTime key reads as 0, so entities without it are targetable.
         return livingEntity.getPersistentData().m_128451_("UntargetableTime") <= 0;
      }

      private static boolean isInsideCaptureBounds(AABB capture, LivingEntity livingEntity) {
         final AABB boundingBox = livingEntity.m_20191_();
         // If intersecting with the capture box leaves the entity's box unchanged, the entity lies
         // wholly inside it.
         if (capture.m_82323_(boundingBox).equals(boundingBox)) {
            return true;
         }
         // Otherwise a point 0.1 above the feet or the body's midpoint inside the box is enough.
         Vec3 feet = livingEntity.m_20182_().m_82520_(0d, 0.1d, 0d);
         Vec3 center = livingEntity.m_20182_().m_82520_(0d, livingEntity.m_20206_() * 0.5d, 0d);
         return capture.m_82390_(feet) || capture.m_82390_(center);
      }

      private void playSound(String name, float volume, float pitch) {
         // Looks the sound up by name and silently skips playback when it is not registered.
         final SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel", name));
         if (sound != null) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, SoundSource.NEUTRAL, volume, pitch);
         }
      }

      public static class Jutsu implements ItemJutsu.IJutsuCallback {
         @Override
         public boolean createJutsu(ItemStack stack, LivingEntity livingEntity, float power) {
            // Power below the base of 2 fails the cast, matching getBasePower.
            if (power < 2f) {
               return false;
            }

            // Hits on fluids are ignored, so the earth forms on the solid block under water.
            final BlockHitResult hit = raytraceBlocks(livingEntity, RAYTRACE_RANGE);

            if (hit.m_6662_() == HitResult.Type.BLOCK) {
               // Casts at power 8 or more use a different sound, five times as loud.
               final String soundName = power >= 8f ? "sando_no_jutsu" : "jutsu";
               final SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel", soundName));
               if (sound != null) {
                  livingEntity.m_9236_().m_6263_(null, livingEntity.m_20185_(), livingEntity.m_20186_(), livingEntity.m_20189_(), sound, SoundSource.NEUTRAL, power >= 8f ? 5f : 1.0f, 1.0f);
               }

               if (!livingEntity.m_9236_().m_5776_()) {
                  // Only the server adds the entity; clients see it through normal entity sync.
                  livingEntity.m_9236_().m_7967_(new EC(livingEntity, hit.m_82450_(), power));
               }

               // Reports success on both sides whenever a block was hit, even though only the
               // server spawns.
               return true;
            }

            return false;
         }

         @Override
         public float getBasePower() {
            return 2f;
         }

         @Override
         public float getPowerupDelay() {
            return 150f;
         }

         @Override
         public float getMaxPower() {
            return 20f;
         }

         private BlockHitResult raytraceBlocks(LivingEntity livingEntity, double range) {
            // Traces from eye position along the view direction for range blocks, stopping at
            // block colliders and passing through fluids.
            Vec3 eye = livingEntity.m_20299_(1.0f);
            Vec3 look = livingEntity.m_20252_(1.0f);
            Vec3 end = eye.m_82549_(look.m_82490_(range));
            return livingEntity.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, livingEntity));
         }
      }
   }
}
