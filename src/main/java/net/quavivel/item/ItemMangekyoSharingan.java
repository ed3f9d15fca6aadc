/*
 * A non-instantiable holder for Mangekyo Sharingan helmet logic: a static Amaterasu chakra cost
 * lookup, the helmet item class Base, and the private armor material that Base is built with. The
 * cost lookup reads the active dojutsu for players or the head slot for other entities, and
 * charges less when the wearer is the owner. Base runs one passive effect from both the armor tick
 * and the dojutsu passive tick, and adds two jutsu key lines to the tooltip.
 */
package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModItems;

public class ItemMangekyoSharingan {
   private static final double AMATERASU_CHAKRA_USAGE = 100.0D;
   private static final ArmorMaterial MATERIAL = new ItemMangekyoSharingan.MangekyoSharinganMaterial();

   public static double getAmaterasuChakraUsage(LivingEntity entity) {
      // Players are checked through DojutsuSlotInventory.getActiveDojutsu, other living entities
      // through their HEAD slot.
      ItemStack headStack = entity instanceof Player player ? DojutsuSlotInventory.getActiveDojutsu(player) : entity.m_6844_(EquipmentSlot.HEAD);
      if (!headStack.m_150930_(ModItems.MANGEKYO_SHARINGAN_HELMET.get()) && !headStack.m_150930_(ModItems.MANGEKYO_SHARINGAN_ETERNAL_HELMET.get())) {
         // Double.MAX_VALUE is returned when the stack is neither the normal nor the eternal
         // Mangekyo helmet.
         return Double.MAX_VALUE;
      } else {
         // This cast relies on both accepted helmet items being ItemDojutsu.Base; the owner pays
         // 100 and anyone else pays 300.
         ItemDojutsu.Base dojutsu = (ItemDojutsu.Base) headStack.m_41720_();
         return dojutsu.isOwner(headStack, entity) ? AMATERASU_CHAKRA_USAGE : 300.0D;
      }
   }

   public static class Base extends ItemSharingan.Base {
      public Base() {
         super(ItemMangekyoSharingan.MATERIAL);
      }

      public boolean supportsTemporaryBlindnessFatigue(ItemStack itemstack) {
         return true;
      }

      /**
       * Both tick paths call the same passive, so the effect applies whether the helmet is worn in
       * the head slot or active as a dojutsu.
       */
      public void onArmorTick(ItemStack itemstack, Level world, Player entity) {
         super.onArmorTick(itemstack, world, entity);
         this.tickMangekyoPassive(world, entity);
      }

      public void onDojutsuPassiveTick(ItemStack itemstack, Level world, Player entity) {
         super.onDojutsuPassiveTick(itemstack, world, entity);
         this.tickMangekyoPassive(world, entity);
      }

      protected void tickMangekyoPassive(Level world, Player entity) {
         if (!world.m_5776_()) {
            // Applies MobEffects.f_19596_ for 2 ticks at amplifier 2, with the ambient and visible
            // flags both false. Because the duration is so short, the effect lasts only while
            // these ticks keep renewing it.
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 2, 2, false, false));
         }
      }

      public String getArmorTexture(ItemStack itemstack, Entity entity, EquipmentSlot slot, String type) {
         return "quavivel:textures/mangekyosharinganhelmet_sasuke.png";
      }

      public void m_7373_(ItemStack itemstack, @Nullable Level world, List<Component> list, TooltipFlag flag) {
         super.m_7373_(itemstack, world, list, flag);
         // Each added line is the italic key name, a gray ": " and a gray translated jutsu
         // description; the first line covers Amaterasu and the second Susanoo.
         list.add(Component.m_237115_("key.mcreator.specialjutsu1").m_130940_(ChatFormatting.ITALIC).m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY)).m_7220_(Component.m_237115_("tooltip.mangekyo.amaterasu.jutsu1").m_130940_(ChatFormatting.GRAY)));
         list.add(Component.m_237115_("key.mcreator.specialjutsu2").m_130940_(ChatFormatting.ITALIC).m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY)).m_7220_(Component.m_237115_("tooltip.mangekyo.susanoo.jutsu2").m_130940_(ChatFormatting.GRAY)));
      }

      public Component m_7626_(ItemStack itemstack) {
         // The parent's display name is recoloured red through ChatFormatting.RED.
         return super.m_7626_(itemstack).m_6881_().m_130940_(ChatFormatting.RED);
      }
   }

   private static class MangekyoSharinganMaterial implements ArmorMaterial {
      public int m_7366_(ArmorItem.Type slot) {
         int defense;
         // Defense per armor type is 2 for HELMET, 5 for CHESTPLATE, 6 for LEGGINGS and 10 for
         // BOOTS. An unmatched type throws IncompatibleClassChangeError instead of returning a
         // value.
         switch(slot) {
         case HELMET:
            defense = 2;
            break;
         case CHESTPLATE:
            defense = 5;
            break;
         case LEGGINGS:
            defense = 6;
            break;
         case BOOTS:
            defense = 10;
            break;
         default:
            throw new IncompatibleClassChangeError();
         }

         return defense;
      }

      public int m_266425_(ArmorItem.Type pType) {
         // Every armor type gets the same 1024.
         return 1024;
      }

      public int m_6646_() {
         return 0;
      }

      public SoundEvent m_7344_() {
         return SoundEvents.f_271165_;
      }

      public Ingredient m_6230_() {
         // The ingredient is built from Items.f_41852_ alone.
         return Ingredient.m_43929_(new ItemLike[]{Items.f_41852_});
      }

      public String m_6082_() {
         return "quavivel:mangekyosharingan_sasuke_";
      }

      public float m_6651_() {
         return 1.0F;
      }

      public float m_6649_() {
         return 0.0F;
      }
   }

   /**
    * Private so that the holder itself is never created; its members are reached statically.
    */
   private ItemMangekyoSharingan() {}
}
