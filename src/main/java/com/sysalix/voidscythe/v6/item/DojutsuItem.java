/*
 * Helmet-slot armor item whose variant, chosen from Kind when it is built, decides its armor
 * texture and the help line in its tooltip. Every variant uses the EYE material, stacks to one and
 * resists fire. On the client it supplies a custom model that copies the wearer's pose.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.v6.client.DojutsuArmorModel;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class DojutsuItem extends ArmorItem {
    public enum Kind {
        /**
         * Each constant carries the help text shown in the tooltip; the ability keys and chakra
         * costs listed there are display text only.
         */
        BASE("Awakens when your tamed companion dies."),
        AMATERASU("Z: Amaterasu (30 chakra)"),
        KAMUI("Z: Kamui phasing (20)  |  X: Long-range Kamui (40)"),
        ETERNAL("Z: Amaterasu (30)  |  X: Kamui phasing (20)  |  F: Long-range Kamui (40)"),
        RINNEGAN("Z: Shinra Tensei (35)  |  X: Bansho Ten'in (20)  |  F: Chibaku Tensei (100)"),
        FUSION_SCROLL("Craft with any two Mangekyo Sharingan to create EMS.");
        private final String help;
        Kind(String help) { this.help = help; }
    }

    private final Kind kind;

    public DojutsuItem(Kind kind) {
        super(DojutsuArmorMaterial.EYE, ArmorItem.Type.HELMET, new Item.Properties().m_41487_(1).m_41486_());
        this.kind = kind;
    }

    public Kind kind() { return kind; }

    @Override
    public EquipmentSlot m_40402_() { return EquipmentSlot.HEAD; }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Created on first request, then reused for every entity this extension renders.
            private HumanoidModel<?> model;
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                if (model == null) model = DojutsuArmorModel.create();
                // The original model's pose is copied onto the shared model on every call, before
                // it is returned, so it follows whichever wearer is being drawn.
                copyPose(original, model);
                return model;
            }
        });
    }

    private static void copyPose(HumanoidModel<?> original, HumanoidModel<?> model) {
        original.m_102872_(model);
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // FUSION_SCROLL has no case of its own and falls to the default sharingan texture.
        String name = switch (kind) {
            case BASE -> "sharingan";
            case AMATERASU -> "amaterasu_mangekyo";
            case KAMUI -> "kamui_mangekyo";
            case ETERNAL -> "eternal_mangekyo";
            case RINNEGAN -> "rinnegan";
            default -> "sharingan";
        };
        // The same layer_1 texture is returned for every slot and type.
        return "voidscythe:textures/models/armor/" + name + "_layer_1.png";
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        super.m_7373_(stack, level, lines, flag);
        lines.add(Component.m_237113_(kind.help).m_130940_(ChatFormatting.DARK_RED));
        lines.add(Component.m_237113_("Made for my friend Pelbo").m_130940_(ChatFormatting.GOLD));
    }
}
