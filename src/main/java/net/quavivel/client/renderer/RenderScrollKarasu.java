/*
 * Draws the scroll entity as a flat strip that unrolls from a hinge during its first ticks of
 * life. createScrollLayer builds a chain of fourteen one-unit planes, each a child of the one
 * before, so a bend at any link carries every later link with it. ScrollModel collects these parts
 * into an array by walking the same names in the same nesting, and its setup method sets each
 * link's bend from the entity's age. The render method scales by two, orients the strip by yaw and
 * interpolated pitch, runs setup, then draws.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.item.ItemScrollKarasu;

public class RenderScrollKarasu extends EntityRenderer<ItemScrollKarasu.EntityScroll> {

    private final ScrollModel model;
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/scroll_karasu.png");

    public RenderScrollKarasu(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.1f;
        // The bone names ScrollModel looks up must match the ones created in createScrollLayer,
        // and the nesting must match too, or the lookup walk fails.
        this.model = new ScrollModel(createScrollLayer().m_171564_());
    }

    private static LayerDefinition createScrollLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The hinge rod is two 4-unit halves meeting at x=0 that share texture offset (0,0). It
        // sits 0.85 above the root, above the first link.
        root.m_171599_("hinge", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-4F, -0.5F, -0.5F, 4F, 1F, 1F, new CubeDeformation(0.1F))
                        .m_171480_().m_171514_(0, 0).m_171488_(0, -0.5F, -0.5F, 4F, 1F, 1F, new CubeDeformation(0.1F)),
                PartPose.m_171419_(0, -0.85F, 0));
        // bone0 is tipped by -1.5708 rad, a quarter turn, and shifted half a unit along Z. It is
        // the only link attached directly to the root.
        PartDefinition prev = root.m_171599_("bone0",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 2).m_171481_(-4F, 0F, 0.0F, 8F, 1F, 0),
                PartPose.m_171423_(0, 0F, 0.5F, -1.5708F, 0.0F, 0.0F));
        // Links 1 to 13 each hang one unit from their parent and start bent by -1.0472 rad, which
        // is 60 degrees. Link i uses texture row 2+i, so each link shows its own one-pixel strip,
        // and rows 2 through 15 fit the 16-pixel-high sheet.
        for (int i = 1; i < 14; i++) {
            prev = prev.m_171599_("bone" + i,
                    CubeListBuilder.m_171558_()
                            .m_171514_(0, 2 + i).m_171481_(-4F, 0F, 0.0F, 8F, 1F, 0),
                    PartPose.m_171423_(0, 1F, 0.0F, -1.0472F, 0.0F, 0.0F));
        }
        return LayerDefinition.m_171565_(mesh, 16, 16);
    }

    @Override
    public void m_7392_(ItemScrollKarasu.EntityScroll entity, float yaw, float pPartialTicks, PoseStack poseStack,
                        MultiBufferSource pBuffer, int pPackedLight) {
        // The age includes the partial tick so the unrolling set in setup advances smoothly
        // between ticks.
        float age = (float) entity.f_19797_ + pPartialTicks;
        // Pitch is interpolated from last tick's value to the current one for this frame.
        float pitch = Mth.m_14179_(pPartialTicks, entity.f_19860_, entity.m_146909_());
        poseStack.m_85836_();
        poseStack.m_85841_(2F, 2F, 2F);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        // With a pitch of 0 this is a half turn about X. Raising the pitch reduces the turn degree
        // for degree.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(180F - pitch));
        // Setup has to run before drawing so the link bends reflect this frame's age and not the
        // previous frame's.
        model.m_6973_(entity, 0, 0, age, 0, 0);
        VertexConsumer vc = pBuffer.m_6299_(model.m_103119_(TEXTURE));
        model.m_7695_(poseStack, vc, pPackedLight, OverlayTexture.f_118083_,
                1, 1, 1, 1);
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, pPartialTicks, poseStack, pBuffer, pPackedLight);
    }

    @Override
    public ResourceLocation m_5478_(ItemScrollKarasu.EntityScroll pEntity) {
        return TEXTURE;
    }

    private static class ScrollModel extends EntityModel<ItemScrollKarasu.EntityScroll> {

        private final ModelPart root;
        /**
         * Index i holds the part named "bone"+i. Setup never writes bone[0], so its fixed quarter
         * turn from the layer stays.
         */
        private final ModelPart[] bone = new ModelPart[14];

        private ScrollModel(ModelPart root) {
            this.root = root;
            ModelPart b = root.m_171324_("bone0");
            this.bone[0] = b;
            // Each lookup goes through the previous link, not the root, because every link is
            // nested inside the one before it.
            for (int i = 1; i < 14; i++) {
                b = b.m_171324_("bone" + i);
                this.bone[i] = b;
            }
        }

        @Override
        public void m_6973_(ItemScrollKarasu.EntityScroll entity, float limbSwing, float limbSwingAmount,
                            float ageInTicks, float netHeadYaw, float headPitch) {
            // Each bone unrolls one tick after the previous one
            for (int i = 1; i < this.bone.length; i++) {
                // The bend fraction is clamp(1 - age + i, 0, 1). Link i stays fully bent until the
                // age reaches i, straightens linearly over the next tick, and lies flat from age
                // i+1. At age 3.5, link 2 is flat, link 3 is at half bend (about -0.52 rad) and
                // link 4 is still fully bent; the whole strip is flat from age 14.
                this.bone[i].f_104203_ = Mth.m_14036_(1F - ageInTicks + i, 0F, 1F) * -1.0472F;
            }
        }

        @Override
        public void m_7695_(PoseStack poseStack, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
            this.root.m_104306_(poseStack, vc, light, overlay, r, g, b, a);
        }
    }
}
