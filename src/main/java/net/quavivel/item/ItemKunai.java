/*
 * A kunai item that is held and released like a bow to throw an EntityKunaiShuriken projectile.
 * Pressing use in m_7203_ only starts holding the item, and the throw happens in m_5551_ when the
 * player lets go, with the time held turned into launch speed. m_5551_ uses findKunai to find a
 * stack of this item to take one from. Every inventory tick, m_6883_ makes sure the stack's tag
 * holds a default CustomChakraFlowEndVec compound.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.quavivel.entity.EntityKunaiShuriken;
import net.quavivel.init.ModEntities;

public class ItemKunai extends Item implements ItemOnBody.Interface {
   public ItemKunai() {
      super((new Item.Properties()).m_41487_(3));
   }

   public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot equipmentSlot, ItemStack stack) {
      if (equipmentSlot == EquipmentSlot.MAINHAND) {
         Multimap<Attribute, AttributeModifier> map = HashMultimap.create();
         // In the main-hand slot only, two additive modifiers named "Weapon modifier" apply: +4.0
         // on f_22281_ and -2.4 on f_22283_. Every other slot falls back to the parent's
         // modifiers.
         map.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", 4.0D, AttributeModifier.Operation.ADDITION));
         map.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", -2.4D, AttributeModifier.Operation.ADDITION));
         return map;
      } else {
         return super.getAttributeModifiers(equipmentSlot, stack);
      }
   }

   /**
    * Only starts holding the item and hands the held stack back through m_19096_; nothing is
    * thrown or used up here.
    */
   public InteractionResultHolder<ItemStack> m_7203_(Level world, Player entity, InteractionHand hand) {
      entity.m_6672_(hand);
      return InteractionResultHolder.m_19096_(entity.m_21120_(hand));
   }

   @SuppressWarnings("deprecation")
   public UseAnim m_6164_(ItemStack itemstack) {
      return UseAnim.BOW;
   }

   /**
    * The hold length of 72000 ticks is also the base that m_5551_ subtracts timeLeft from to get
    * the ticks charged.
    */
   public int m_8105_(ItemStack itemstack) {
      return 72000;
   }

   public void m_5551_(ItemStack itemstack, Level world, LivingEntity entityLiving, int timeLeft) {
      // Runs only where m_5776_ is false and only for players. A throw needs either instabuild on
      // the player's m_150110_ data or a matching stack somewhere in the inventory.
      if (!world.m_5776_() && entityLiving instanceof Player byPlayer) {
         boolean instabuild = byPlayer.m_150110_().f_35937_;
         int index = this.findKunai(byPlayer);
         if (instabuild || index >= 0) {
            // Ticks charged are 72000 minus timeLeft, so a 20-tick hold gives 72000 - 71980 = 20
            // before BowItem.m_40661_ turns that into power; the launch speed is then power * 2.
            float power = BowItem.m_40661_(this.m_8105_(itemstack) - timeLeft);
            EntityKunaiShuriken kunai = new EntityKunaiShuriken(ModEntities.KUNAI_PROJECTILE.get(), byPlayer, world);
            kunai.m_37251_(byPlayer, byPlayer.m_146909_(), byPlayer.m_146908_(), 0.0F, power * 2.0F, 0.0F);
            kunai.m_36781_(5.0D);
            kunai.m_36762_(false);
            // A kunai thrown under instabuild cost nothing, so it is marked DISALLOWED for pickup,
            // while a kunai paid for from the inventory can be collected again.
            kunai.f_36705_ = instabuild ? AbstractArrow.Pickup.DISALLOWED : AbstractArrow.Pickup.ALLOWED;
            // Pitch falls as the random float grows and rises with power; with a random value of 0
            // and power 1 it is 1 / 1 + 0.5 = 1.5.
            world.m_6263_(null, byPlayer.m_20185_(), byPlayer.m_20186_(), byPlayer.m_20189_(), SoundEvents.f_11687_, SoundSource.NEUTRAL, 1.0F, 1.0F / (world.m_213780_().m_188501_() * 0.5F + 1.0F) + power / 2.0F);
            if (!instabuild && index >= 0) {
               byPlayer.m_150109_().m_7407_(index, 1);
            }

            world.m_7967_(kunai);
         }
      }
   }

   public void m_6883_(ItemStack itemstack, Level world, Entity entity, int slot, boolean selected) {
      super.m_6883_(itemstack, world, entity, slot, selected);
      // Re-running this every tick is cheap, because the helper writes only when the key is
      // missing.
      this.setCustomChakraFlowVecs(itemstack);
   }

   private void setCustomChakraFlowVecs(ItemStack stack) {
      CompoundTag nbt = stack.m_41784_();
      // The check asks for key type 10, a compound, so a tag that is already there, whether left
      // as the default or set elsewhere, is never overwritten; only the first tick writes x 0, y
      // -0.725, z 0.5.
      if (!nbt.m_128425_("CustomChakraFlowEndVec", 10)) {
         CompoundTag tag = new CompoundTag();
         tag.m_128347_("x", 0.0D);
         tag.m_128347_("y", -0.725D);
         tag.m_128347_("z", 0.5D);
         nbt.m_128365_("CustomChakraFlowEndVec", tag);
      }
   }

   public ItemOnBody.BodyPart showOnBody() {
      return ItemOnBody.BodyPart.RIGHT_LEG;
   }

   /**
    * A linear scan over every inventory slot that returns the first index holding this item, or -1
    * if no slot does; m_5551_ takes one item from that slot.
    */
   private int findKunai(Player player) {
      for(int i = 0; i < player.m_150109_().m_6643_(); ++i) {
         if (player.m_150109_().m_8020_(i).m_150930_(this)) {
            return i;
         }
      }

      return -1;
   }
}
