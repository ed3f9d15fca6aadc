/*
 * An explosive kunai that is thrown like a bow and flies as an EntityKunaiExplosive. As in the
 * plain kunai, m_7203_ starts holding the item and m_5551_ launches on release, with the time held
 * setting the speed. findAmmo finds the inventory slot to take one from, and throwing under
 * instabuild consumes nothing. The projectile is set up differently from the plain kunai: true is
 * passed to m_36762_ and 0 to m_36735_.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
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
import net.quavivel.entity.EntityKunaiExplosive;
import net.quavivel.init.ModEntities;

public class ItemKunaiExplosive extends Item implements ItemOnBody.Interface {
   public ItemKunaiExplosive() {
      super((new Item.Properties()).m_41487_(3));
   }

   public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot equipmentSlot, ItemStack stack) {
      if (equipmentSlot == EquipmentSlot.MAINHAND) {
         Multimap<Attribute, AttributeModifier> ObjectMultimap = HashMultimap.create();
         // Main-hand modifiers are +4.0 on f_22281_ and -2.4 on f_22283_, both named "Ranged item
         // modifier"; other slots use the parent's modifiers.
         ObjectMultimap.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Ranged item modifier", 4.0D, AttributeModifier.Operation.ADDITION));
         ObjectMultimap.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Ranged item modifier", -2.4D, AttributeModifier.Operation.ADDITION));
         return ObjectMultimap;
      } else {
         return super.getAttributeModifiers(equipmentSlot, stack);
      }
   }

   public InteractionResultHolder<ItemStack> m_7203_(Level world, Player entity, InteractionHand hand) {
      entity.m_6672_(hand);
      return InteractionResultHolder.m_19096_(entity.m_21120_(hand));
   }

   @SuppressWarnings("deprecation")
   public UseAnim m_6164_(ItemStack itemstack) {
      return UseAnim.BOW;
   }

   public int m_8105_(ItemStack itemstack) {
      return 72000;
   }

   public void m_5551_(ItemStack itemstack, Level world, LivingEntity entityLiving, int timeLeft) {
      // Uses the level's f_46443_ flag to skip one side, and reacts only to players.
      if (!world.f_46443_ && entityLiving instanceof Player byPlayer) {
         boolean instabuild = byPlayer.m_150110_().f_35937_;
         int index = this.findAmmo(byPlayer);
         // The early return means that past this point either instabuild holds or index points at
         // a real slot, which lets the consume step below test only instabuild.
         if (!instabuild && index < 0) {
            return;
         }

         // Charge equals 72000 minus timeLeft; for example, releasing after 40 ticks gives 40,
         // which BowItem.m_40661_ turns into power, doubled for launch speed.
         float power = BowItem.m_40661_(this.m_8105_(itemstack) - timeLeft);
         EntityKunaiExplosive kunai = new EntityKunaiExplosive((EntityType<? extends EntityKunaiExplosive>) ModEntities.KUNAI_EXPLOSIVE_PROJECTILE.get(), byPlayer, world);
         kunai.m_37251_(byPlayer, byPlayer.m_146909_(), byPlayer.m_146908_(), 0.0F, power * 2.0F, 0.0F);
         kunai.m_36762_(true);
         kunai.m_36781_(5.0D);
         kunai.m_36735_(0);
         // Throws made under instabuild cannot be picked back up, so they cannot be used to gain
         // kunai.
         kunai.f_36705_ = instabuild ? AbstractArrow.Pickup.DISALLOWED : AbstractArrow.Pickup.ALLOWED;
         // The sound pitch is 1 / (random * 0.5 + 1) + power / 2; for instance, a random value of
         // 0 and power 0.5 gives 1.25.
         world.m_6263_(null, byPlayer.m_20185_(), byPlayer.m_20186_(), byPlayer.m_20189_(), SoundEvents.f_11687_, SoundSource.NEUTRAL, 1.0F, 1.0F / (world.m_213780_().m_188501_() * 0.5F + 1.0F) + power / 2.0F);
         if (!instabuild) {
            byPlayer.m_150109_().m_7407_(index, 1);
         }

         // The entity is added to the world only after the stack has been reduced, so a throw and
         // its cost happen in the same call.
         world.m_7967_(kunai);
      }
   }

   /**
    * Returns the first inventory slot whose stack matches this item, scanning from index 0, or -1
    * when no slot matches.
    */
   private int findAmmo(Player player) {
      for(int i = 0; i < player.m_150109_().m_6643_(); ++i) {
         if (player.m_150109_().m_8020_(i).m_150930_(this)) {
            return i;
         }
      }

      return -1;
   }

   public ItemOnBody.BodyPart showOnBody() {
      return ItemOnBody.BodyPart.RIGHT_LEG;
   }
}
