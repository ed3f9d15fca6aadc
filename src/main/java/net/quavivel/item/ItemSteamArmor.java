/*
 * Defines an armor item whose pieces all share one private material, and which supplies a custom
 * model for rendering on the client. The material returns its numbers per armor type from fixed
 * switch tables. The static full-set check compares the head, chest and legs slots against the
 * mod's registered items. On the client, one lazily built model serves every slot: each render
 * request copies the pose from the supplied model, then prepares the shared model for the
 * requested slot.
 */
package net.quavivel.item;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.quavivel.client.model.ModelSteamArmor;
import net.quavivel.init.ModItems;

/**
 * Steam armor set.
 *
 * <p>Rendering is custom: the client extension returns a {@link ModelSteamArmor}
 * instead of the vanilla model, and the model is prepared for the slot being
 * rendered so each piece only shows its own part.</p>
 */
public class ItemSteamArmor extends ArmorItem {
    /**
     * One static instance is passed to every piece, so all four types read from the same tables.
     */
    private static final ArmorMaterial MATERIAL = new SteamArmorMaterial();

    public ItemSteamArmor(ArmorItem.Type type) {
        super(MATERIAL, type, new Item.Properties());
    }

    /**
     * Whether the given entity is wearing the steam-armor helmet, body and legs.
     */
    public static boolean isWearingFullSet(LivingEntity entity) {
        // A null entity counts as not wearing the set instead of throwing.
        if (entity == null) return false;
        // Boots are not checked, so any boots or none still count as a full set; the && chain
        // stops at the first slot that does not match.
        return entity.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.STEAM_ARMOR_HELMET.get())
                && entity.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.STEAM_ARMOR_BODY.get())
                && entity.m_6844_(EquipmentSlot.LEGS).m_150930_(ModItems.STEAM_ARMOR_LEGS.get());
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Built on the first render call rather than at registration, then kept for the life
            // of this extension instance.
            private ModelSteamArmor<LivingEntity> model;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack,
                    EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
                if (model == null) {
                    model = new ModelSteamArmor<>(ModelSteamArmor.createBodyLayer().m_171564_());
                }
                // copy the default model's pose onto the custom model
                HumanoidModel<LivingEntity> sourceModel = (HumanoidModel<LivingEntity>) original;
                sourceModel.m_102872_(model);
                // Runs on every call because the one cached model serves all slots, so its slot
                // setup has to be redone for whichever piece is drawn now.
                model.prepareForSlot(equipmentSlot);
                return model;
            }
        });
    }

    /**
     * Steam armor material.
     */
    private static class SteamArmorMaterial implements ArmorMaterial {
        @Override
        public int m_266425_(ArmorItem.Type type) {
            // Each type's base is multiplied by 50, so CHESTPLATE gives 16 × 50 = 800 and HELMET
            // gives 11 × 50 = 550; the switch has no default, so every type needs its own arm.
            return switch (type) {
                case HELMET -> 11;
                case CHESTPLATE -> 16;
                case LEGGINGS -> 15;
                case BOOTS -> 13;
            } * 50;
        }

        @Override
        public int m_7366_(ArmorItem.Type type) {
            return switch (type) {
                case HELMET -> 2;
                case CHESTPLATE -> 5;
                case LEGGINGS -> 6;
                case BOOTS -> 2;
            };
        }

        @Override
        public int m_6646_() {
            return 9;
        }

        @Override
        public SoundEvent m_7344_() {
            return SoundEvents.f_11677_; // equip.iron
        }

        @Override
        public Ingredient m_6230_() {
            return Ingredient.m_43927_(new ItemStack(Items.f_42416_)); // repair with iron ingot
        }

        @Override
        public String m_6082_() {
            return "quavivel:steam_armor";
        }

        @Override
        public float m_6651_() {
            return 1.5F;
        }

        @Override
        public float m_6649_() {
            return 0.0F;
        }
    }
}
