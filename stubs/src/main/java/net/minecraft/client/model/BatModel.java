// Stand-in for net.minecraft.client.model.BatModel (Minecraft 1.20.1): the bat model on its baked layer; nothing is drawn.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.ambient.Bat;

/**
 * setupAnim poses nothing, unlike Minecraft's, which flaps the wings; drawing goes to the root
 * part.
 */
public class BatModel extends EntityModel<Bat> {
    private final ModelPart root;

    public BatModel(ModelPart root) {
        this.root = root;
    }

    /** setupAnim */
    @Override
    public void m_6973_(Bat entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        root.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
    }
}
