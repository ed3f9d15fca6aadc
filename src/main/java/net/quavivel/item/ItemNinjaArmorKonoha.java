/*
 * Armor item for any ArmorItem.Type, with all pieces sharing one static NinjaArmorMaterial. The
 * constructor takes durability from that material's m_266425_ value for the given type, and every
 * piece uses the same texture path. On the client, a lazily built ModelNinjaArmorKonoha is
 * returned in place of the original humanoid armor model. On each request, the original model's
 * m_102872_ is applied to it, and prepareForSlot is then called with the requested slot.
 */
package net.quavivel.item;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.quavivel.client.model.ModelNinjaArmorKonoha;

public class ItemNinjaArmorKonoha extends ArmorItem {
   /**
    * One shared instance for every piece, so its per-type tables are the single source of the
    * per-type numbers.
    */
   private static final ArmorMaterial MATERIAL = new NinjaArmorMaterial();

    public ItemNinjaArmorKonoha(ArmorItem.Type type) {
      // Durability is looked up per type; for example, CHESTPLATE gives 3200 and BOOTS gives 2600.
      super(MATERIAL, type, new Item.Properties().m_41503_(MATERIAL.m_266425_(type)));
   }

            @Override
        public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
            // Returns the same path for every slot and every type argument.
            return "quavivel:textures/konohaarmor.png";
        }
      
        @Override
        public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            consumer.accept(new IClientItemExtensions() {
                // Created once per extensions object and reused across calls, entities and slots,
                // so whatever prepareForSlot sets on it carries over between calls.
                private ModelNinjaArmorKonoha<LivingEntity> model;
      
                @Override
                public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot armorSlot, HumanoidModel<?> original) {
                    // Built on the first request only, from the m_171564_ result of the layer
                    // definition.
                    if (model == null) {
                                    model = new ModelNinjaArmorKonoha<>(ModelNinjaArmorKonoha.createBodyLayer().m_171564_());
                                }
                          
                                // Copy parent model properties to our model
                                HumanoidModel<LivingEntity> parentModel = (HumanoidModel<LivingEntity>) original;
                                parentModel.m_102872_(model);      
                                // Runs after the copy on every call, because the single shared
                                // model must be set up again for whichever slot is being
                                // requested.
                                model.prepareForSlot(armorSlot);
      
                    return model;
                }
            });
        }

   /**
    * Both per-type methods use switch expressions over all four ArmorItem.Type values, so a new
    * type would need a case in each switch to compile.
    */
   private static class NinjaArmorMaterial implements ArmorMaterial {
      public int m_266425_(ArmorItem.Type pType) {
         return switch (pType) {
            case HELMET -> 2200;
            case CHESTPLATE -> 3200;
            case LEGGINGS -> 3000;
            case BOOTS -> 2600;
         };
      }

      public int m_7366_(ArmorItem.Type pSlot) {
            return switch (pSlot) {
            case HELMET -> 2;
               case CHESTPLATE -> 6;
               case LEGGINGS -> 5;
               case BOOTS -> 2;
            };
      }

      /**
       * The remaining methods return fixed values: 0, a fixed sound, Ingredient.f_43901_, the name
       * quavivel:ninja_armor, 1.0F and 0.0F.
       */
      public int m_6646_() {
         return 0;
      }

      public SoundEvent m_7344_() {
         return SoundEvents.f_11677_;
      }

      public Ingredient m_6230_() {
         return Ingredient.f_43901_;
      }

      public String m_6082_() {
         return "quavivel:ninja_armor";
      }

      public float m_6651_() {
         return 1.0F;
      }

      public float m_6649_() {
         return 0.0F;
      }
   }
}
