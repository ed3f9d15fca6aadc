/*
 * A melee weapon whose stats all come from a Kind constant passed to the constructor: durability,
 * attack modifiers, optional reach, shield disabling, body part and tooltip key. Hitting an entity
 * costs 1 durability and breaking a block with a nonzero m_60800_ value costs 2. Pressing use
 * holds the item with the BLOCK animation. The mining speed hook singles out two kinds by identity
 * rather than through a Kind field.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeMod;

public class ItemLegacyWeapon extends Item implements ItemOnBody.Interface {
   /**
    * A fixed UUID that gives the reach modifiers the same identity on every stack and every call;
    * it is used for both reach attributes.
    */
   private static final UUID REACH_UUID = UUID.fromString("0aa14d3d-5d91-4ba9-b146-a74e79e2b3a7");
   private final Kind kind;

   public ItemLegacyWeapon(Kind kind) {
      super((new Item.Properties()).m_41503_(kind.durability));
      this.kind = kind;
   }

   public void m_7373_(ItemStack itemstack, @Nullable Level world, List<Component> list, TooltipFlag flag) {
      super.m_7373_(itemstack, world, list, flag);
      // Adds the kind's tooltip key as a translatable line after whatever lines the parent adds.
      list.add(Component.m_237115_(this.kind.tooltip));
   }

   public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot equipmentSlot, ItemStack stack) {
      if (equipmentSlot == EquipmentSlot.MAINHAND) {
         Multimap<Attribute, AttributeModifier> map = HashMultimap.create();
         map.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Legacy weapon damage", this.kind.damage, AttributeModifier.Operation.ADDITION));
         map.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Legacy weapon speed", this.kind.speed, AttributeModifier.Operation.ADDITION));
         // Reach is added only when the kind's reach is above 0, so BASIC, with 0.0, gets damage
         // and speed alone. CLEAVER, for example, gets +16 damage, -3.2 speed and +0.75 on both
         // entity and block reach.
         if (this.kind.reach > 0.0D) {
            map.put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(REACH_UUID, "Legacy weapon reach", this.kind.reach, AttributeModifier.Operation.ADDITION));
            map.put(ForgeMod.BLOCK_REACH.get(), new AttributeModifier(REACH_UUID, "Legacy weapon block reach", this.kind.reach, AttributeModifier.Operation.ADDITION));
         }

         return map;
      } else {
         return super.getAttributeModifiers(equipmentSlot, stack);
      }
   }

   public boolean m_7579_(ItemStack itemstack, LivingEntity target, LivingEntity attacker) {
      // Each hit costs 1 durability; the lambda passed as the break callback calls m_21166_ with
      // MAINHAND.
      itemstack.m_41622_(1, attacker, p -> p.m_21166_(EquipmentSlot.MAINHAND));
      return true;
   }

   public boolean m_6813_(ItemStack itemstack, Level world, BlockState state, BlockPos pos, LivingEntity entity) {
      // Durability is charged only where m_5776_ is false and only when the block's m_60800_ value
      // is not 0. Both branches still return true.
      if (!world.m_5776_() && state.m_60800_(world, pos) != 0.0F) {
         itemstack.m_41622_(2, entity, p -> p.m_21166_(EquipmentSlot.MAINHAND));
      }

      return true;
   }

   public float m_8102_(ItemStack itemstack, BlockState state) {
      // CLEAVER and HIRAMEKAREI get 8.0 and every other kind gets 1.0, including
      // HIRAMEKAREI_WRAPPED.
      return this.kind != Kind.CLEAVER && this.kind != Kind.HIRAMEKAREI ? 1.0F : 8.0F;
   }

   /**
    * True for CLEAVER, HIRAMEKAREI, HIRAMEKAREI_WRAPPED and SCYTHE_HIDAN, and false for the other
    * three kinds.
    */
   public boolean canDisableShield(ItemStack stack, ItemStack shield, LivingEntity entity, LivingEntity attacker) {
      return this.kind.disablesShield;
   }

   public InteractionResultHolder<ItemStack> m_7203_(Level world, Player entity, InteractionHand hand) {
      entity.m_6672_(hand);
      return InteractionResultHolder.m_19096_(entity.m_21120_(hand));
   }

   @SuppressWarnings("deprecation")
   public UseAnim m_6164_(ItemStack itemstack) {
      return UseAnim.BLOCK;
   }

   public int m_8105_(ItemStack itemstack) {
      return 72000;
   }

   public ItemOnBody.BodyPart showOnBody() {
      return this.kind.bodyPart;
   }

   /**
    * Each constant lists damage, speed, reach, durability, shield disabling, body part and tooltip
    * key, in that order. Damage and speed are additive modifiers, so a negative speed such as -3.2
    * lowers the attribute. All seven kinds currently show on the TORSO.
    */
   public static enum Kind {
      ANBU_SWORD(8.0D, -2.4D, 0.25D, 420, false, ItemOnBody.BodyPart.TORSO, "tooltip.anbu_sword.general"),
      CLEAVER(16.0D, -3.2D, 0.75D, 800, true, ItemOnBody.BodyPart.TORSO, "tooltip.cleaver.general"),
      HIRAMEKAREI(14.0D, -2.8D, 1.0D, 1200, true, ItemOnBody.BodyPart.TORSO, "tooltip.hiramekarei_sword.general"),
      HIRAMEKAREI_WRAPPED(10.0D, -3.0D, 0.75D, 1200, true, ItemOnBody.BodyPart.TORSO, "tooltip.hiramekarei_wrapped.general"),
      SCYTHE_HIDAN(12.0D, -2.9D, 1.25D, 900, true, ItemOnBody.BodyPart.TORSO, "tooltip.scythe_hidan.general"),
      SUPER_VIBRATO_LIGHTNING_RELEASE_SWORDS(11.0D, -2.4D, 0.5D, 720, false, ItemOnBody.BodyPart.TORSO, "tooltip.supervibrato_lightning_release_swords.general"),
      BASIC(5.0D, -2.4D, 0.0D, 250, false, ItemOnBody.BodyPart.TORSO, "tooltip.legacy_weapon.general");

      private final double damage;
      private final double speed;
      private final double reach;
      private final int durability;
      private final boolean disablesShield;
      private final ItemOnBody.BodyPart bodyPart;
      private final String tooltip;

      private Kind(double damage, double speed, double reach, int durability, boolean disablesShield, ItemOnBody.BodyPart bodyPart, String tooltip) {
         this.damage = damage;
         this.speed = speed;
         this.reach = reach;
         this.durability = durability;
         this.disablesShield = disablesShield;
         this.bodyPart = bodyPart;
         this.tooltip = tooltip;
      }
   }
}
