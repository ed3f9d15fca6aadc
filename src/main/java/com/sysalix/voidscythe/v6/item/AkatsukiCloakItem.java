/*
 * Defines a leather-material chestplate that stacks to 1, has 420 durability, renders with a
 * custom robe model and a fixed texture, and adds a gold tooltip line. On the client, the
 * armor-model hook builds the robe once, copies the pose of the wearer's original humanoid model
 * onto it, and prepares it for the slot before returning it.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.v6.client.AkatsukiRobeModel;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class AkatsukiCloakItem extends ArmorItem {
    public AkatsukiCloakItem() {
        super(ArmorMaterials.LEATHER, Type.CHESTPLATE, new Item.Properties().m_41487_(1).m_41503_(420));
    }

    @Override public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // The same texture is returned for every slot, entity and layer type.
        return "voidscythe:textures/models/armor/akatsuki_cloak_layer_1.png";
    }

    @Override public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AkatsukiRobeModel<LivingEntity> robe;
            @Override public HumanoidModel<?> getHumanoidArmorModel(LivingEntity living, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                // The robe is built on first render and then reused for every later call through
                // this one extension object.
                if (robe == null) robe = new AkatsukiRobeModel<>(AkatsukiRobeModel.createBodyLayer().m_171564_());
                // The pose is copied every call so the robe follows the wearer's current
                // animation; without this it would render in its default pose.
                original.m_102872_(robe);
                robe.prepareForSlot(slot, false);
                return robe;
            }
        });
    }

    @Override public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        super.m_7373_(stack, level, lines, flag);
        lines.add(Component.m_237113_("Made for my friend Rowan").m_130940_(ChatFormatting.GOLD));
    }
}
