/*
 * Defines and animates an orb made of five named parts: three nested boxes centred on the origin
 * and two thin 12-wide plates. layer() builds the geometry against a 64×64 texture. The
 * constructor looks up the same part names, and m_7695_ gives each part its own transforms driven
 * by spinTime.
 */
package com.sysalix.voidscythe.v6.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class EnergyOrbModel extends Model {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("voidscythe", "energy_orb"), "main");

    private final ModelPart core;
    private final ModelPart inner;
    private final ModelPart outer;
    private final ModelPart ringH;
    private final ModelPart ringV;

    /**
     * Read only in m_7695_. Nothing in this class advances it, so the code that renders the model
     * must set it before each draw.
     */
    public float spinTime;

    public EnergyOrbModel(ModelPart root) {
        super(RenderType::m_110473_);
        // These names must match the ones given to m_171599_ in layer().
        this.core = root.m_171324_("orb_core");
        this.inner = root.m_171324_("orb_inner");
        this.outer = root.m_171324_("orb_outer");
        this.ringH = root.m_171324_("ring_h");
        this.ringV = root.m_171324_("ring_v");
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The box arguments are min corner then size, so -3 with size 6 spans -3..3. The three orb
        // parts grow 6, 8 and 9.5 per side, nesting inside each other.
        root.m_171599_("orb_core", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F), PartPose.f_171404_);
        root.m_171599_("orb_inner", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.f_171404_);
        root.m_171599_("orb_outer", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4.75F, -4.75F, -4.75F, 9.5F, 9.5F, 9.5F), PartPose.f_171404_);
        // ring_h is thin on y (0.5) and ring_v is thin on z (0.5). Both are 12 wide on their other
        // two axes.
        root.m_171599_("ring_h", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171481_(-6.0F, -0.25F, -6.0F, 12.0F, 0.5F, 12.0F), PartPose.f_171404_);
        root.m_171599_("ring_v", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171481_(-6.0F, -6.0F, -0.25F, 12.0F, 12.0F, 0.5F), PartPose.f_171404_);

        // The three orb parts pass (0, 0) to m_171514_ and both rings pass (0, 16), so each group
        // reads the same area of this 64×64 texture.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
        // Each part is drawn inside its own m_85836_/m_85849_ bracket, so the pulse or rotations
        // set for one part do not carry into the next.
        pose.m_85836_();
        // pulse ranges from 0.92 to 1.08 and equals 1.0 at spinTime 0. One full cycle takes about
        // 20.9 units of spinTime (2π / 0.3).
        float pulse = 1.0F + (float) Math.sin(spinTime * 0.3F) * 0.08F;
        pose.m_85841_(pulse, pulse, pulse);
        core.m_104306_(pose, out, light, overlay, r, g, b, a);
        pose.m_85849_();

        pose.m_85836_();
        // Each part has its own angle factors (5/2.5, -4/-6, 8, -7). The layers therefore turn at
        // different rates, and some turn in opposite directions. At spinTime 10, the first angle
        // here is 50.
        pose.m_252781_(Axis.f_252436_.m_252977_(spinTime * 5.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(spinTime * 2.5F));
        inner.m_104306_(pose, out, light, overlay, r, g, b, a);
        pose.m_85849_();

        pose.m_85836_();
        pose.m_252781_(Axis.f_252529_.m_252977_(-spinTime * 4.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(-spinTime * 6.0F));
        outer.m_104306_(pose, out, light, overlay, r, g, b, a);
        pose.m_85849_();

        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(spinTime * 8.0F));
        // The fixed 22.5 tilt is applied after the spinning rotation, so the ring turns around a
        // tilted plane. Swapping the two calls changes the motion.
        pose.m_252781_(Axis.f_252529_.m_252977_(22.5F));
        ringH.m_104306_(pose, out, light, overlay, r, g, b, a);
        pose.m_85849_();

        pose.m_85836_();
        pose.m_252781_(Axis.f_252529_.m_252977_(-spinTime * 7.0F));
        // Fixed 45 tilt for ring_v, applied after its spinning rotation, as on ring_h.
        pose.m_252781_(Axis.f_252403_.m_252977_(45.0F));
        ringV.m_104306_(pose, out, light, overlay, r, g, b, a);
        pose.m_85849_();
    }
}
