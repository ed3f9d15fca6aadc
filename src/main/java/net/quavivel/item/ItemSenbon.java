/*
 * Defines stackable throwing needles and their projectile, plus static helpers that fire needles
 * from any entity. Releasing a use on the server fires one needle from the player, or five from a
 * ridden EntityPuppetHiruko.EntityCustom at a cost of three, and the count is left untouched when
 * the player's f_35937_ flag is set. Each helper builds an EntityArrowCustom, aims it, and passes
 * it to spawn, which applies shared settings, plays a sound and adds it to the level. The
 * projectile removes itself after tick limits and, when poisoned, applies two long effects on hit.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityPuppetHiruko;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;

public class ItemSenbon extends Item {
   public ItemSenbon() {
      super((new Item.Properties()).m_41487_(64));
   }

   public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
      if (slot == EquipmentSlot.MAINHAND) {
         Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();
         modifiers.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "RangedItem.modifier", 3.0D, AttributeModifier.Operation.ADDITION));
         modifiers.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "RangedItem.modifier", -2.4D, AttributeModifier.Operation.ADDITION));
         return modifiers;
      }
      return super.getAttributeModifiers(slot, stack);
   }

   /**
    * No minimum hold time; m_5551_ fires on any release.
    */
   public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
      player.m_6672_(hand);
      return InteractionResultHolder.m_19096_(player.m_21120_(hand));
   }

   public void m_5551_(ItemStack stack, Level level, LivingEntity living, int timeLeft) {
      if (!level.m_5776_() && living instanceof Player player) {
         // When riding the puppet, the shots are fired from the puppet itself, so spawnArrow's
         // EntityCustom check gives them a fifth argument of 8 instead of 0.
         boolean ridingHiruko = player.m_20202_() instanceof EntityPuppetHiruko.EntityCustom;
         if (ridingHiruko) {
            for (int i = 0; i < 5; i++) {
               spawnArrow(player.m_20202_(), false, false);
            }
         } else {
            spawnArrow(player, false, false);
         }
         if (!player.m_150110_().f_35937_) {
            stack.m_41774_(ridingHiruko ? 3 : 1);
         }
      }
   }

   public UseAnim m_6164_(ItemStack stack) {
      return UseAnim.BOW;
   }

   public int m_8105_(ItemStack stack) {
      return 72000;
   }

   /**
    * Returns null on the client. Living shooters use the owner constructor; any other entity gets
    * an arrow placed at its coordinates, with the owner set to null. The random direction draws
    * each component from [-1, 1).
    */
   public static EntityArrowCustom spawnArrow(Entity shooter, boolean randomDirection, boolean poisoned) {
      if (shooter.m_9236_().m_5776_()) {
         return null;
      }
      EntityArrowCustom arrow = shooter instanceof LivingEntity living
            ? new EntityArrowCustom(living)
            : new EntityArrowCustom(shooter.m_9236_(), shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_());
      arrow.m_5602_(shooter instanceof LivingEntity ? shooter : null);
      Vec3 direction = randomDirection
            ? new Vec3(shooter.m_9236_().f_46441_.m_188501_() * 2.0F - 1.0F, shooter.m_9236_().f_46441_.m_188501_() * 2.0F - 1.0F, shooter.m_9236_().f_46441_.m_188501_() * 2.0F - 1.0F)
            : shooter.m_20154_();
      arrow.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 2.0F, shooter instanceof EntityPuppetHiruko.EntityCustom ? 8.0F : 0.0F);
      arrow.setPoisoned(poisoned);
      spawn(arrow);
      return arrow;
   }

   public static EntityArrowCustom spawnArrow(LivingEntity shooter, Vec3 target, boolean poisoned) {
      if (shooter.m_9236_().m_5776_()) {
         return null;
      }
      EntityArrowCustom arrow = new EntityArrowCustom(shooter);
      // Direction runs from the arrow's own start position to the target point, with a fixed fifth
      // argument of 8.
      Vec3 direction = target.m_82546_(arrow.m_20182_());
      arrow.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 2.0F, 8.0F);
      arrow.setPoisoned(poisoned);
      spawn(arrow);
      return arrow;
   }

   public static EntityArrowCustom spawnArmBurstArrow(Entity shooter, boolean poisoned) {
      if (shooter.m_9236_().m_5776_()) {
         return null;
      }
      EntityArrowCustom arrow = shooter instanceof LivingEntity living
            ? new EntityArrowCustom(living)
            : new EntityArrowCustom(shooter.m_9236_(), shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_());
      arrow.m_5602_(shooter instanceof LivingEntity ? shooter : null);
      // Direction starts from the shooter's m_20184_ vector, falls back to its look vector, then
      // to +Z when each is below 1e-4 squared length. A random offset, each component scaled into
      // [-0.42, 0.42), is added to the normalized forward; e.g. forward (0,0,1) plus
      // (0.42,-0.42,0) gives (0.42,-0.42,1), and an offset that cancels forward reverts to
      // forward.
      Vec3 forward = shooter.m_20184_();
      if (forward.m_82556_() < 1.0E-4D) {
         forward = shooter.m_20154_();
      }
      if (forward.m_82556_() < 1.0E-4D) {
         forward = new Vec3(0.0D, 0.0D, 1.0D);
      }
      Vec3 scatter = new Vec3(shooter.m_9236_().f_46441_.m_188500_() * 2.0D - 1.0D, shooter.m_9236_().f_46441_.m_188500_() * 2.0D - 1.0D, shooter.m_9236_().f_46441_.m_188500_() * 2.0D - 1.0D).m_82490_(0.42D);
      Vec3 direction = forward.m_82541_().m_82549_(scatter);
      if (direction.m_82556_() < 1.0E-4D) {
         direction = forward.m_82541_();
      }
      arrow.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 2.0F, 3.0F);
      arrow.setPoisoned(poisoned);
      arrow.setArmBurst(true);
      spawn(arrow);
      return arrow;
   }

   /**
    * Settings shared by every helper: base damage 3 and disallowed pickup. The sound pitch is
    * 1/(r·0.5+1)+0.5, and the level add comes last, after everything else is set.
    */
   private static void spawn(EntityArrowCustom arrow) {
      arrow.m_20242_(true);
      arrow.m_36762_(true);
      arrow.m_36781_(3.0D);
      arrow.m_36735_(0);
      arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
      arrow.m_9236_().m_6263_(null, arrow.m_20185_(), arrow.m_20186_(), arrow.m_20189_(), ModSounds.SENBON.get(), SoundSource.NEUTRAL, 1.0F, 1.0F / (arrow.m_9236_().f_46441_.m_188501_() * 0.5F + 1.0F) + 0.5F);
      arrow.m_9236_().m_7967_(arrow);
   }

   public static class EntityArrowCustom extends AbstractArrow {
      /**
       * Lifetime limits in ticks: 70 for arm-burst needles and 120 otherwise.
       */
      private static final int MAX_FREE_FLIGHT_TICKS = 120;
      private static final int MAX_ARM_BURST_TICKS = 70;
      private boolean poisoned;
      private boolean armBurst;

      public EntityArrowCustom(EntityType<? extends EntityArrowCustom> type, Level level) {
         super(type, level);
      }

      public EntityArrowCustom(Level level, double x, double y, double z) {
         super(ModEntities.SENBON_PROJECTILE.get(), x, y, z, level);
      }

      public EntityArrowCustom(LivingEntity shooter) {
         super(ModEntities.SENBON_PROJECTILE.get(), shooter, shooter.m_9236_());
      }

      public void setPoisoned(boolean poisoned) {
         this.poisoned = poisoned;
      }

      public void setArmBurst(boolean armBurst) {
         this.armBurst = armBurst;
      }

      public boolean isPoisoned() {
         return this.poisoned;
      }

      public void m_8119_() {
         super.m_8119_();
         if (this.m_9236_().m_5776_()) {
            return;
         }
         // A count in f_36704_ above 60 removes the needle first, whatever its type; otherwise the
         // limit that applies depends on armBurst.
         if (this.f_36704_ > 60) {
            this.m_146870_();
         } else if (this.armBurst && this.f_19797_ > MAX_ARM_BURST_TICKS) {
            this.m_146870_();
         } else if (!this.armBurst && this.f_19797_ > MAX_FREE_FLIGHT_TICKS) {
            this.m_146870_();
         }
      }

      protected void m_5790_(EntityHitResult result) {
         // Sets the hit entity's f_19802_ to 10 before the parent handles the hit.
         result.m_82443_().f_19802_ = 10;
         super.m_5790_(result);
      }

      protected void m_7761_(LivingEntity target) {
         super.m_7761_(target);
         // After the parent handling, lowers the target's m_21234_ count by one, clamped at 0.
         target.m_21317_(Math.max(0, target.m_21234_() - 1));
         if (this.poisoned) {
            // Poisoned needles apply two effects lasting 6000 ticks, with amplifiers 5 and 1.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 6000, 5));
            target.m_7292_(new MobEffectInstance(ModEffects.HEAVINESS.get(), 6000, 1));
         }
      }

      protected ItemStack m_7941_() {
         return new ItemStack(ModItems.SENBON.get());
      }

      protected SoundEvent m_7239_() {
         return ModSounds.SENBON_IMPACT.get();
      }

      public void m_7380_(CompoundTag tag) {
         super.m_7380_(tag);
         // These keys must match the ones read back in m_7378_.
         tag.m_128379_("poisened", this.poisoned);
         tag.m_128379_("ArmBurst", this.armBurst);
      }

      public void m_7378_(CompoundTag tag) {
         super.m_7378_(tag);
         this.poisoned = tag.m_128471_("poisened");
         this.armBurst = tag.m_128471_("ArmBurst");
      }
   }
}
