/*
 * Defines a four-slot armor item whose pieces share one static material with per-type values. A
 * boolean "halfOff" tag on the stack switches the chest piece to a half texture and is also passed
 * to the custom client model, which is built once and then reused. On each per-tick call the worn
 * helmet may play a mod sound.
 */
package net.quavivel.item;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.quavivel.client.model.ModelAkatsukiRobe;
import net.quavivel.init.ModSounds;

public class ItemAkatsukiRobe extends ArmorItem {

    /**
     * A single shared instance; every piece reads its own values from it by Type.
     */
    private static final ArmorMaterial MATERIAL = new RobeMaterial();

    public ItemAkatsukiRobe(Type type) {
        // The value for this type comes from RobeMaterial, e.g. 600 for CHESTPLATE.
        super(MATERIAL, type, new Properties().m_41503_(MATERIAL.m_266425_(type)));
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int itemSlot, boolean isSelected) {
        // The chain short-circuits, so the random draw only happens once the other checks pass.
        // The identity check means an equal stack held elsewhere never triggers. Pitch is 0.95
        // plus a tenth of m_188501_(), so 0.5 gives 1.0.
        super.m_6883_(stack, level, entity, itemSlot, isSelected);
        // Worn helmet occasionally plays a chime
        if (!level.m_5776_() && m_266204_() == Type.HELMET && entity instanceof LivingEntity living &&
                stack == living.m_6844_(EquipmentSlot.HEAD) && living.m_217043_().m_188503_(200) == 0)
            level.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(), ModSounds.DINGDING.get(),
                    SoundSource.AMBIENT, 0.8f, living.m_217043_().m_188501_()*0.1f + 0.95f);
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // Only CHESTPLATE reads the tag, and m_41782_ is tested before m_41783_ is read.
        return (m_266204_() == Type.CHESTPLATE && stack.m_41782_() && stack.m_41783_().m_128471_("halfOff")) ?
                "quavivel:textures/robe_akatsuki_half.png" : "quavivel:textures/robe_akatsuki.png";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Cached per extension object so the layer is built only once.
            private ModelAkatsukiRobe<LivingEntity> model;

            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity,
                                                          ItemStack itemStack, EquipmentSlot slot,
                                                          HumanoidModel<?> original) {
                if (model == null)
                    model = new ModelAkatsukiRobe<>(ModelAkatsukiRobe.createBodyLayer().m_171564_());
                ((HumanoidModel)original).m_102872_(model);
                // This runs after m_102872_, so the slot and halfOff setup is applied last.
                model.prepareForSlot(slot, itemStack.m_41782_() && itemStack.m_41783_().m_128471_("halfOff"));
                // One model instance serves every slot and entity, so its state reflects the
                // latest call.
                return model;
            }
        });
    }

    private static class RobeMaterial implements ArmorMaterial {

        @Override
        public int m_266425_(Type type) {
            // The chestplate gets three times the helmet and boots value, and the leggings twice.
            return switch (type) {
                case HELMET, BOOTS -> 200;
                case CHESTPLATE -> 600;
                case LEGGINGS -> 400;
            };
        }

        @Override
        public int m_7366_(Type type) {
            return switch (type) {
                // A full set sums to 1+3+2+1 = 7.
                case HELMET, BOOTS -> 1;
                case CHESTPLATE -> 3;
                case LEGGINGS -> 2;
            };
        }

        @Override
        public int m_6646_() {
            return 9;
        }

        @Override
        public SoundEvent m_7344_() {
            return SoundEvents.f_11678_;
        }

        @Override
        public Ingredient m_6230_() {
            return Ingredient.f_43901_;
        }

        @Override
        public String m_6082_() {
            // A namespaced string, distinct from the item's own class name.
            return "quavivel:ninja_robe";
        }

        @Override
        public float m_6651_() {
            // This method and the next both return 0.
            return 0;
        }

        @Override
        public float m_6649_() {
            return 0;
        }

    }

}
