/*
 * Armor piece bound to one of two transformation forms, drawn on the wearer with an empty model.
 * The form fixed at construction chooses the texture path, the tooltip key, the colour value and
 * which tag counters feed the 0–13 value from m_142158_. MASTERED_ULTRA_INSTINCT compares
 * V6MUIStamina with V6MUIStaminaMax; ULTRA_EGO compares V6UltraEgoHits with a fixed 50. m_142522_
 * is true only while the form's own counter is positive.
 */
package com.sysalix.voidscythe.v6.item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class TransformationArmorItem extends ArmorItem {
    public enum Form { MASTERED_ULTRA_INSTINCT, ULTRA_EGO }
    private final Form form;
    public TransformationArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties, Form form) { super(material, type, properties); this.form = form; }
    public Form form() { return form; }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Built on the first request and then reused for every entity and slot.
            private HumanoidModel<?> invisible;

            // The armor is drawn with an empty model, so nothing of it is visible on the wearer
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                if (invisible == null) {
                    invisible = new HumanoidModel<>(createEmptyArmorLayer().m_171564_());
                }
                return invisible;
            }
        });
    }

    /**
     * Declares every humanoid part name with no cubes at PartPose.f_171404_. The HumanoidModel
     * built from it therefore finds each part it looks up, yet has nothing to draw. No cube uses
     * the 16x16 texture size.
     */
    private static LayerDefinition createEmptyArmorLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("left_arm", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 16, 16);
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // Any form other than MASTERED_ULTRA_INSTINCT takes the ultra_ego path. Slot and type are
        // ignored, so every piece shares one _layer_1 file.
        String name = form == Form.MASTERED_ULTRA_INSTINCT ? "mastered_ultra_instinct" : "ultra_ego";
        return "voidscythe:textures/models/armor/" + name + "_layer_1.png";
    }

    @Override public boolean m_5812_(ItemStack stack) { return true; }
    @Override public boolean m_142522_(ItemStack stack) {
        return form == Form.MASTERED_ULTRA_INSTINCT
            ? stack.m_41784_().m_128451_("V6MUIStaminaMax") > 0
            : stack.m_41784_().m_128451_("V6UltraEgoHits") > 0;
    }
    @Override public int m_142158_(ItemStack stack) {
        if (form == Form.MASTERED_ULTRA_INSTINCT) {
            // Taking the max with 1 keeps a zero or missing maximum from dividing by zero. For
            // example, stamina 40 of 100 gives round(13 × 0.4) = round(5.2) = 5.
            int maximum = Math.max(1, stack.m_41784_().m_128451_("V6MUIStaminaMax"));
            return Math.round(13f * stack.m_41784_().m_128451_("V6MUIStamina") / maximum);
        }
        // Hits are measured against a fixed 50 and capped at 13: 20 hits gives round(5.2) = 5, and
        // 50 or more gives 13.
        return Math.min(13, Math.round(13f * stack.m_41784_().m_128451_("V6UltraEgoHits") / 50f));
    }
    @Override public int m_142159_(ItemStack stack) { return form == Form.MASTERED_ULTRA_INSTINCT ? 0xE8F8FF : 0xB129FF; }
    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        String suffix = form == Form.MASTERED_ULTRA_INSTINCT ? "mastered_ultra_instinct" : "ultra_ego";
        // Uses the same form name as the texture, so for example the key becomes
        // item.voidscythe.ultra_ego.tooltip.
        tooltip.add(Component.m_237115_("item.voidscythe." + suffix + ".tooltip").m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
