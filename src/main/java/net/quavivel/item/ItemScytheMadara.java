/*
 * Defines a scythe weapon that can be thrown and called back, together with the arrow-based
 * projectile that carries it in flight. The stack's tag holds a thrown flag and the UUID of its
 * live projectile. Releasing a held use after at least 8 ticks spawns the projectile and writes
 * both keys. Using the item again while it is thrown asks the owner's projectile to retrieve
 * itself toward the player. The projectile clears both keys when m_6123_ runs for its owner or
 * when its pickup stack is built, and the flag also picks the use animation and whether the item
 * shows on the body.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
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
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.quavivel.entity.EntitySweep;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;

public class ItemScytheMadara extends Item implements ItemOnBody.Interface {
   public static final String USE_THROWN_MODEL = "UseThrownModel";
   private static final String ENTITY_UUID = "MadaraScytheEntityUUID";
   /**
    * Fixed UUID for the reach modifier; the damage and speed modifiers reuse the inherited Item
    * fields f_41374_ and f_41375_ instead.
    */
   private static final UUID REACH_UUID = UUID.fromString("3fda1e21-7bf9-4d85-b70a-bd3a890cf641");

   public ItemScytheMadara() {
      super(new Item.Properties().m_41503_(1200));
   }

   /**
    * For the main hand, a new map is built on each call: +14 to Attributes.f_22281_, -2.9 to
    * Attributes.f_22283_ and +1.25 Forge entity reach, all additive; every other slot falls back
    * to the parent.
    */
   public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
      if (slot == EquipmentSlot.MAINHAND) {
         Multimap<Attribute, AttributeModifier> map = HashMultimap.create();
         map.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Madara scythe damage", 14.0D, AttributeModifier.Operation.ADDITION));
         map.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Madara scythe speed", -2.9D, AttributeModifier.Operation.ADDITION));
         map.put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(REACH_UUID, "Madara scythe reach", 1.25D, AttributeModifier.Operation.ADDITION));
         return map;
      }
      return super.getAttributeModifiers(slot, stack);
   }

   public boolean isThrown(ItemStack stack) {
      // The literal is the same text as USE_THROWN_MODEL, so the constant and these literals must
      // change together.
      return stack.m_41784_().m_128471_("UseThrownModel");
   }

   /**
    * Removes both keys together, so afterwards getEntity returns null at its first check because
    * the UUID key is gone.
    */
   public void resetThrown(ItemStack stack) {
      CompoundTag tag = stack.m_41784_();
      tag.m_128473_("UseThrownModel");
      tag.m_128473_("MadaraScytheEntityUUID");
   }

   /**
    * Returns null when no UUID is stored, on any level that is not a ServerLevel, and when the
    * looked-up entity is missing or is not a scythe projectile.
    */
   @Nullable
   public EntityScytheProjectile getEntity(Level level, ItemStack stack) {
      if (!stack.m_41784_().m_128403_("MadaraScytheEntityUUID")) {
         return null;
      }
      Entity entity = level instanceof ServerLevel server ? server.m_8791_(stack.m_41784_().m_128342_("MadaraScytheEntityUUID")) : null;
      return entity instanceof EntityScytheProjectile scythe ? scythe : null;
   }

   private void setEntity(ItemStack stack, EntityScytheProjectile entity) {
      stack.m_41784_().m_128362_("MadaraScytheEntityUUID", entity.m_20148_());
   }

   public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.m_21120_(hand);
      // Retrieval happens only on the server, only while thrown, and only if the projectile's
      // m_19749_ entity equals this player; the long use starts either way so a later release can
      // throw.
      if (!level.m_5776_() && isThrown(stack)) {
         EntityScytheProjectile projectile = getEntity(level, stack);
         if (projectile != null && player.equals(projectile.m_19749_())) {
            projectile.retrieve(player);
         }
      }
      player.m_6672_(hand);
      return InteractionResultHolder.m_19096_(stack);
   }

   public UseAnim m_6164_(ItemStack stack) {
      // BOW while thrown and BLOCK otherwise, which matches isShield reporting every stack of this
      // item as a shield.
      return isThrown(stack) ? UseAnim.BOW : UseAnim.BLOCK;
   }

   public int m_8105_(ItemStack stack) {
      return 72000;
   }

   public void m_5551_(ItemStack stack, Level level, LivingEntity living, int timeLeft) {
      // Returns early while already thrown, so one stack never has two live projectiles recorded.
      if (level.m_5776_() || isThrown(stack)) {
         return;
      }
      // Ticks held is 72000 minus the remaining time, e.g. timeLeft 71995 gives 5 and returns,
      // while 71990 gives 10 and throws.
      int used = m_8105_(stack) - timeLeft;
      if (used < 8) {
         return;
      }
      // Costs 1 durability before throwing; if that empties the stack, nothing is spawned.
      stack.m_41622_(1, living, entity -> entity.m_21166_(EquipmentSlot.MAINHAND));
      if (stack.m_41619_()) {
         return;
      }
      EntityScytheProjectile projectile = new EntityScytheProjectile(living);
      // setItemStack stores a separate one-item stack for the projectile, while the held stack
      // stays in the inventory marked as thrown.
      projectile.setItemStack(stack);
      projectile.m_37251_(living, living.m_146909_(), living.m_146908_(), 0.0F, 2.0F, 0.0F);
      projectile.m_36781_(14.0D);
      // Normal pickup is disallowed; return to the owner goes through m_6123_ instead.
      projectile.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
      // The flag and UUID are written only if the level accepted the entity, so a rejected spawn
      // leaves the stack usable as before.
      if (level.m_7967_(projectile)) {
         stack.m_41784_().m_128379_("UseThrownModel", true);
         setEntity(stack, projectile);
         level.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(), SoundEvents.f_11687_, SoundSource.NEUTRAL, 1.0F, 1.0F / (level.m_213780_().m_188501_() * 0.5F + 1.0F) + 1.0F);
      }
   }

   /**
    * Costs 1 durability per hit, then damages each other entity that passes the predicate inside a
    * box reaching 3.5 horizontally and 0.5 vertically, for 6 via ItemJutsu.causeJutsuDamage.
    */
   public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
      stack.m_41622_(1, attacker, user -> user.m_21166_(EquipmentSlot.MAINHAND));
      double reach = 3.5D;
      boolean swept = false;
      for (LivingEntity living : attacker.m_9236_().m_6443_(LivingEntity.class, attacker.m_20191_().m_82377_(reach, 0.5D, reach), e -> e != attacker && e != target && e.m_6084_() && !attacker.m_7307_(e) && attacker.m_142582_(e))) {
         Vec3 look = attacker.m_20154_();
         Vec3 to = living.m_20182_().m_82546_(attacker.m_20182_()).m_82541_();
         // The box is square, so its corners reach past 3.5; the squared-distance check trims it
         // to a circle of radius 3.5, and a positive dot product keeps only entities ahead of the
         // look direction.
         if (to.m_82526_(look) > 0.0D && attacker.m_20280_(living) <= reach * reach) {
            living.m_6469_(ItemJutsu.causeJutsuDamage(attacker, attacker), 6.0F);
            swept = true;
         }
      }
      if (swept && !attacker.m_9236_().m_5776_()) {
         // Spawns three sweeps for i = 2, 3, 4, with third argument 7 - 1.2i (4.6, 3.4, 2.2), each
         // 0.02 lower than the last, starting 1.4 above the attacker's y.
         for (int i = 2; i < 5; i++) {
            EntitySweep.Base sweep = new EntitySweep.Base(attacker, -1341124592, (float) reach * 2.0F - 1.2F * (float) i);
            sweep.m_7678_(attacker.m_20185_(), attacker.m_20186_() + 1.4D - 0.02D * i, attacker.m_20189_(), attacker.m_146908_(), 0.0F);
            attacker.m_9236_().m_7967_(sweep);
         }
      }
      return true;
   }

   public boolean canDisableShield(ItemStack stack, ItemStack shield, LivingEntity entity, LivingEntity attacker) {
      return true;
   }

   public boolean isShield(ItemStack stack, @Nullable LivingEntity entity) {
      return stack.m_41720_() == this;
   }

   public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
      super.m_7373_(stack, level, tooltip, flag);
      tooltip.add(Component.m_237115_("tooltip.scythe_madara.general"));
   }

   @Override
   public ItemOnBody.BodyPart showOnBody(ItemStack stack) {
      // Not shown on the body while thrown, since the projectile carries the item then.
      return isThrown(stack) ? ItemOnBody.BodyPart.NONE : ItemOnBody.BodyPart.TORSO;
   }

   /**
    * itemStack starts as the empty stack until setItemStack runs, and it is saved and loaded with
    * the entity.
    */
   public static class EntityScytheProjectile extends AbstractArrow {
      private ItemStack itemStack = ItemStack.f_41583_;

      public EntityScytheProjectile(EntityType<? extends EntityScytheProjectile> type, Level level) {
         super(type, level);
      }

      public EntityScytheProjectile(LivingEntity shooter) {
         super(ModEntities.MADARA_SCYTHE_PROJECTILE.get(), shooter, shooter.m_9236_());
      }

      public void setItemStack(ItemStack stack) {
         this.itemStack = stack.m_41777_();
         this.itemStack.m_41764_(1);
      }

      /**
       * Always a fresh default scythe, independent of the stored itemStack.
       */
      public ItemStack getRenderItem() {
         return new ItemStack(ModItems.SCYTHE_MADARA.get());
      }

      /**
       * Aims at the bounding-box centre with an upward bias of 0.3 × distance and a fourth
       * argument of max(1, 0.3 × sqrt(distance)); e.g. 25 blocks away gives 7.5 extra y and 1.5.
       * The 0.001 floor keeps distance positive when already at the target, and both flags are
       * cleared before relaunching.
       */
      public void retrieve(Entity entity) {
         Vec3 delta = entity.m_20191_().m_82399_().m_82546_(this.m_20182_());
         double distance = Math.max(0.001D, delta.m_82553_());
         this.f_36703_ = false;
         this.f_19794_ = false;
         this.m_6686_(delta.f_82479_, delta.f_82480_ + distance * 0.3D, delta.f_82481_, (float) Math.max(1.0D, Math.sqrt(distance) * 0.3D), 0.0F);
      }

      public void m_8119_() {
         super.m_8119_();
         Entity owner = this.m_19749_();
         // A dead owner stops homing. A dead non-player owner releases the scythe as normal pickup
         // for anyone; a dead player keeps it bound by UUID so it can be recalled after respawning.
         if (owner instanceof LivingEntity living && !living.m_6084_()) {
            if (!(owner instanceof Player)) {
               this.m_5602_(null);
               this.f_36705_ = AbstractArrow.Pickup.ALLOWED;
            }
            owner = null;
         }
         // Beyond 32 blocks from a living owner, the projectile re-aims at it on every tick.
         if (owner != null && this.m_20270_(owner) > 32.0F) {
            this.retrieve(owner);
         }
      }

      public void m_6123_(Player player) {
         Entity owner = this.m_19749_();
         // On the server, after 15 ticks, the owner's inventory is searched for the stack whose
         // stored UUID resolves to this projectile; that stack is reset and this projectile's
         // m_146870_ runs. An owned projectile with no matching stack does nothing here, and only
         // ownerless ones reach the parent handling.
         if (!this.m_9236_().m_5776_() && owner != null && player.equals(owner) && this.f_19797_ > 15) {
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
               ItemStack stack = player.m_150109_().m_8020_(i);
               if (stack.m_41720_() instanceof ItemScytheMadara scythe && scythe.isThrown(stack) && scythe.getEntity(this.m_9236_(), stack) == this) {
                  scythe.resetThrown(stack);
                  this.m_146870_();
                  return;
               }
            }
         }
         if (owner == null) {
            super.m_6123_(player);
         }
      }

      protected ItemStack m_7941_() {
         // Falls back to a new scythe when no stack was stored, then clears the thrown keys on the
         // result so a collected scythe does not keep its thrown state.
         ItemStack stack = this.itemStack.m_41619_() ? new ItemStack(ModItems.SCYTHE_MADARA.get()) : this.itemStack.m_41777_();
         if (stack.m_41720_() instanceof ItemScytheMadara scythe) {
            scythe.resetThrown(stack);
         }
         return stack;
      }

      public void m_7380_(CompoundTag compound) {
         super.m_7380_(compound);
         // Writes the stack only when it is non-empty; m_7378_ reads a missing key, or one that is
         // not NBT type 10 (a compound), as the empty stack.
         if (!this.itemStack.m_41619_()) {
            compound.m_128365_("itemstack", this.itemStack.m_41739_(new CompoundTag()));
         }
      }

      public void m_7378_(CompoundTag compound) {
         super.m_7378_(compound);
         this.itemStack = compound.m_128425_("itemstack", 10) ? ItemStack.m_41712_(compound.m_128469_("itemstack")) : ItemStack.f_41583_;
      }
   }
}
