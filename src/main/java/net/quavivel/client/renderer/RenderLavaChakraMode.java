/*
 * Draws a translucent cloak model over the entity's user so the cloak follows that user's body.
 * Nothing is drawn when there is no user. Nothing is drawn either when the user equals
 * minecraft.f_91075_ and the check through f_91066_ holds. Otherwise the pose is moved from this
 * entity's position to the user's, flipped and turned by body yaw. The shared model then receives
 * the user's flags and limb and head angles. It is drawn through a ScrollingVertexConsumer fed
 * with age * 0.01 and alpha 0.72.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.client.model.ModelLavaChakraCloak;
import net.quavivel.entity.EntityLavaChakraMode;

public class RenderLavaChakraMode extends EntityRenderer<EntityLavaChakraMode.EC> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/lavacloak1.png");
    /**
     * Fixed vertical shift of -0.09375 units (3/32), applied before any sneak-related offset.
     */
    private static final double CLOAK_Y_ALIGNMENT_OFFSET = -0.09375D;
    private final ModelLavaChakraCloak<LivingEntity> model;

    public RenderLavaChakraMode(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0f;
        this.model = new ModelLavaChakraCloak<>(ModelLavaChakraCloak.createBodyLayer().m_171564_());
    }

    @Override
    public boolean m_5523_(EntityLavaChakraMode.EC entity, Frustum frustum, double x, double y, double z) {
        return true;
    }

    @Override
    public void m_7392_(EntityLavaChakraMode.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        LivingEntity user = entity.getUser();
        if (user == null) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        boolean firstPersonSelf = user.equals(minecraft.f_91075_) && minecraft.f_91066_.m_92176_().m_90612_();
        if (firstPersonSelf) {
            return;
        }

        float age = user.f_19797_ + partialTicks;
        // Body and head yaw use a different Mth helper (m_14189_) than pitch (m_14179_), each
        // taking partialTicks with the previous and current field.
        float bodyYaw = Mth.m_14189_(partialTicks, user.f_20884_, user.f_20883_);
        float headYaw = Mth.m_14189_(partialTicks, user.f_20886_, user.f_20885_);
        float headPitch = Mth.m_14179_(partialTicks, user.f_19860_, user.m_146909_());
        float limbSwing = user.f_267362_.m_267590_(partialTicks);
        float limbSwingAmount = user.f_267362_.m_267711_(partialTicks);

        poseStack.m_85836_();
        // The incoming pose is positioned at this entity, so translating by the user's
        // interpolated position minus the entity's moves the cloak onto the user. For example,
        // user x 10.3 and entity x 10.0 shift the cloak 0.3 along x.
        poseStack.m_85837_(
                Mth.m_14139_(partialTicks, user.f_19790_, user.m_20185_()) - Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTicks, user.f_19791_, user.m_20186_()) - Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTicks, user.f_19792_, user.m_20189_()) - Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_())
        );
        poseStack.m_85837_(0.0f, CLOAK_Y_ALIGNMENT_OFFSET, 0.0f);
        // Drops a further 0.125 when the user's m_6047_() is true; the same flag is copied into
        // f_102817_ below.
        if (user.m_6047_()) {
            poseStack.m_85837_(0.0f, -0.125f, 0.0f);
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - bodyYaw));
        // Negative x and y scale mirrors the model's coordinates into the pose's space. The -1.501
        // translation that follows is applied in this flipped space.
        poseStack.m_85841_(-1.0f, -1.0f, 1.0f);
        poseStack.m_252880_(0.0f, -1.501f, 0.0f);

        // One model instance serves every cloak this renderer draws, so the user's flags and the
        // m_21324_ value must be written before each pose and draw.
        this.model.f_102610_ = user.m_6162_();
        this.model.f_102609_ = user.m_20159_();
        this.model.f_102608_ = user.m_21324_(partialTicks);
        this.model.f_102817_ = user.m_6047_();
        this.model.m_6839_(user, limbSwing, limbSwingAmount, partialTicks);
        // The head yaw passed is relative to the body: headYaw - bodyYaw.
        this.model.m_6973_(user, limbSwing, limbSwingAmount, age, headYaw - bodyYaw, headPitch);

        // Alpha 0.72 is given both to the wrapper and to the model draw. The incoming packedLight
        // is not used; the constant 15728880 is passed in its place.
        VertexConsumer vertexConsumer = new ScrollingVertexConsumer(buffer.m_6299_(RenderType.m_110473_(TEXTURE)), age * 0.01f, 0.72f);
        this.model.m_7695_(poseStack, vertexConsumer, 15728880, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 0.72f);
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(EntityLavaChakraMode.EC entity) {
        return TEXTURE;
    }
}
