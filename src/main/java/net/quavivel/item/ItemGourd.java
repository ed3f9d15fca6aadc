/*
 * Adds a chest-slot armor item whose look depends on a material type stored in the stack's tag,
 * plus a fixed armor material and a client model hook. setMaterial writes the type ID under
 * "MaterialType" and getMaterial reads it back, falling back to IRON when the stack has no tag;
 * getArmorTexture uses that result to choose a texture. While the wearer passes
 * ItemJiton.hasJiton, each server armor tick calls m_20095_ on them and, once every 20 ticks,
 * lowers the stack's m_41773_ value by one. getMouthPos is a static helper that turns a fixed
 * body-relative offset into world coordinates.
 */
package net.quavivel.item;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.quavivel.client.model.ModelGourd;

public class ItemGourd extends ArmorItem {
    private static final ArmorMaterial MATERIAL = new GourdMaterial();
    /**
     * Tag key shared by setMaterial and getMaterial, so both must use the same string.
     */
    private static final String MATERIAL_TYPE = "MaterialType";

    public ItemGourd() {
        // The property value is the material's chestplate figure, 16 × 20 = 320; multiplying by
        // 1.0 and casting back leaves it at 320.
        super(MATERIAL, Type.CHESTPLATE, new Item.Properties().m_41503_((int)((double)MATERIAL.m_266425_(Type.CHESTPLATE) * 1.0D)));
    }

    public static void setMaterial(ItemStack armorItem, ItemJiton.Type type) {
        CompoundTag data = armorItem.m_41784_();
        data.m_128405_(MATERIAL_TYPE, type.getID());
    }

    public static ItemJiton.Type getMaterial(ItemStack armorItem) {
        // An ID stored under the key is passed to ItemJiton.Type.getTypeFromId unchanged; only a
        // stack with no tag at all defaults to IRON.
        return armorItem.m_41782_() ? ItemJiton.Type.getTypeFromId(armorItem.m_41783_().m_128451_(MATERIAL_TYPE)) : ItemJiton.Type.IRON;
    }

    public static Vec3 getMouthPos(LivingEntity player) {
        // Offset (0.4, 1.75, -0.4) is rotated by the entity's f_20883_ angle in degrees, and
        // 0.0174533 converts degrees to radians.
        Vec3 local = new Vec3(0.4D, 1.75D, -0.4D);
        float aby = player.f_20883_;
        // With an angle of 0, x = px − sin(90°)·0.4 − sin(0°)·(−0.4) = px − 0.4 and z = pz +
        // cos(90°)·0.4 + cos(0°)·(−0.4) = pz − 0.4, while y is always py + 1.75.
        double x = player.m_20185_() - Math.sin((aby + 90.0F) * 0.0174533D) * local.f_82479_ - Math.sin(aby * 0.0174533D) * local.f_82481_;
        double z = player.m_20189_() + Math.cos((aby + 90.0F) * 0.0174533D) * local.f_82479_ + Math.cos(aby * 0.0174533D) * local.f_82481_;
        return new Vec3(x, player.m_20186_() + local.f_82480_, z);
    }

    @Override
    public void onArmorTick(ItemStack stack, Level world, Player player) {
        if (!world.f_46443_ && ItemJiton.hasJiton(player)) {
            player.m_20095_();
            // The remainder 3 picks one tick in every 20, so the value drops by at most one per 20
            // ticks.
            if (player.f_19797_ % 20 == 3) {
                // The guard stops the value from going below zero.
                if (stack.m_41773_() > 0) {
                    stack.m_41721_(stack.m_41773_() - 1);
                }
            }
        }
    }

    @Override
    public void m_6883_(ItemStack stack, Level worldIn, Entity entityIn, int itemSlot, boolean isSelected) {
        super.m_6883_(stack, worldIn, entityIn, itemSlot, isSelected);
    }

    //sand_iron
    @Override
    public String getArmorTexture(ItemStack itemStack, Entity entity, EquipmentSlot slot, String type) {
        // Any type other than SAND, including IRON, gets the iron texture.
        if (getMaterial(itemStack) == ItemJiton.Type.SAND) {
            return "quavivel:textures/gourd_sand.png";
        }else if (getMaterial(itemStack) == ItemJiton.Type.IRON){
            return "quavivel:textures/gourd_iron.png";
        }
        return "quavivel:textures/gourd_iron.png";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private ModelGourd<LivingEntity> model;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot armorSlot, HumanoidModel<?> _default) {
                // The model is built once per extension instance on first use and reused
                // afterwards.
                if (model == null) {
                    model = new ModelGourd<LivingEntity>(ModelGourd.createBodyLayer().m_171564_());
                }
                // The cast is unchecked; the default model is treated as a HumanoidModel of
                // LivingEntity so it can be passed the custom model before prepareForSlot sets it
                // up for the requested slot.
                HumanoidModel<LivingEntity> humanoidModel = (HumanoidModel<LivingEntity>) _default;
                humanoidModel.m_102872_(model);
                model.prepareForSlot(armorSlot);
                return model;
            }
        });
    }

    private static class GourdMaterial implements ArmorMaterial {

        /**
         * Each slot's base figure is multiplied by 20, giving 220, 320, 300 and 260 for helmet,
         * chestplate, leggings and boots.
         */
        public int m_266425_(Type slot) {
            return switch (slot) {
                case HELMET -> 11;
                case CHESTPLATE -> 16;
                case LEGGINGS -> 15;
                case BOOTS -> 13;
            } * 20;
        }

        @Override
        public int m_7366_(Type slot) {
            return switch (slot) {
                case HELMET -> 2;
                case CHESTPLATE -> 5;
                case LEGGINGS -> 20;
                case BOOTS -> 2;
            };
        }

        @Override
        public int m_6646_() {
            return 0;
        }

        @Override
        public SoundEvent m_7344_() {
            return SoundEvents.f_11678_;
        }

        @Override
        public Ingredient m_6230_() {
            return Ingredient.m_43929_(Items.f_41830_);
        }

        @Override
        public String m_6082_() {
            return "quavivel:gourd";
        }

        @Override
        public float m_6651_() {
            return 5.0F;
        }

        @Override
        public float m_6649_() {
            return 0.0F;
        }

    }

}
