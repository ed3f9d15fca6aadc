/*
 * Draws Ten Shadows summons, choosing per variant between six separate model classes and the
 * GeckoLib path of the superclass. While the entity is summoning, m_7392_ first applies an
 * emergence transform. If legacyModel finds a model for the variant, m_7392_ hands off to
 * renderLegacy. Otherwise it scales by the variant's renderScale and calls the superclass.
 * renderLegacy poses the chosen model from the entity's interpolated values and draws it with the
 * texture from the shared TenShadowsGeoModel.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.client.model.ModelDivineDog;
import com.sysalix.voidscythe.v6.client.model.ModelGreatSerpent;
import com.sysalix.voidscythe.v6.client.model.ModelMaxElephant;
import com.sysalix.voidscythe.v6.client.model.ModelPiercing_Ox;
import com.sysalix.voidscythe.v6.client.model.ModelRabbitEscape;
import com.sysalix.voidscythe.v6.client.model.ModelRoundDeer;
import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class TenShadowsRenderer
extends GeoEntityRenderer<TenShadowsSummonEntity> {
    /**
     * Kept so renderLegacy uses the same per-variant texture path as the GeckoLib path.
     */
    private final TenShadowsGeoModel geoModel;
    private final ModelDivineDog divineDog;
    private final ModelGreatSerpent greatSerpent;
    private final ModelMaxElephant maxElephant;
    private final ModelRabbitEscape rabbitEscape;
    private final ModelRoundDeer roundDeer;
    private final ModelPiercing_Ox piercingOx;

    /**
     * Delegates to the private constructor so one TenShadowsGeoModel instance goes both to the
     * superclass and to the geoModel field.
     */
    public TenShadowsRenderer(EntityRendererProvider.Context context) {
        this(context, new TenShadowsGeoModel());
    }

    private TenShadowsRenderer(EntityRendererProvider.Context context, TenShadowsGeoModel geoModel) {
        super(context, geoModel);
        this.geoModel = geoModel;
        // Each model is baked from its own LAYER_LOCATION, which must be registered for these
        // lookups to return a part.
        this.divineDog = new ModelDivineDog(context.m_174023_(ModelDivineDog.LAYER_LOCATION));
        this.greatSerpent = new ModelGreatSerpent(context.m_174023_(ModelGreatSerpent.LAYER_LOCATION));
        this.maxElephant = new ModelMaxElephant(context.m_174023_(ModelMaxElephant.LAYER_LOCATION));
        this.rabbitEscape = new ModelRabbitEscape(context.m_174023_(ModelRabbitEscape.LAYER_LOCATION));
        this.roundDeer = new ModelRoundDeer(context.m_174023_(ModelRoundDeer.LAYER_LOCATION));
        this.piercingOx = new ModelPiercing_Ox(context.m_174023_(ModelPiercing_Ox.LAYER_LOCATION));
        this.f_114477_ = 0.0f;
    }

    public void m_7392_(TenShadowsSummonEntity entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        // This outer m_85836_ covers the emergence transform. Both exits close it: the legacy path
        // with one m_85849_, and the GeckoLib path with two, the inner one ending the renderScale
        // scope.
        pose.m_85836_();
        if (entity.isSummoning()) {
            // remaining is summonTicks minus partialTicks, clamped at 0. progress is the completed
            // fraction, and eased is 3p² - 2p³. With duration 20, summonTicks 15 and partialTicks
            // 0, progress is 0.25 and eased is 0.0625 * 2.5 = 0.15625.
            float remaining = Math.max(0.0f, entity.summonTicks() - partialTicks);
            float progress = 1.0f - remaining / entity.summonDuration();
            float eased = progress * progress * (3.0f - 2.0f * progress);
            // At eased 0 the offset is the full negative m_20206_() and the turn is 270 degrees.
            // Both shrink to zero as eased reaches 1.
            pose.m_85837_(0.0, -entity.m_20206_() * (1.0f - eased), 0.0);
            pose.m_252781_(Axis.f_252436_.m_252977_((1.0f - eased) * 270.0f));
            // emergenceScale grows from 0.72 to 1.0; at eased 0.15625 it is about 0.764.
            float emergenceScale = 0.72f + eased * 0.28f;
            pose.m_85841_(emergenceScale, emergenceScale, emergenceScale);
        }
        // A null result means the variant has no model class here, so it goes through GeckoLib.
        EntityModel legacy = this.legacyModel(entity.variant());
        if (legacy != null) {
            this.renderLegacy(entity, legacy, yaw, partialTicks, pose, buffer, packedLight);
            pose.m_85849_();
            return;
        }
        // renderScale applies only to the GeckoLib path; legacy models never read it.
        float scale = entity.variant().renderScale;
        pose.m_85836_();
        pose.m_85841_(scale, scale, scale);
        super.m_7392_(entity, yaw, partialTicks, pose, buffer, packedLight);
        pose.m_85849_();
        pose.m_85849_();
    }

    private EntityModel legacyModel(TenShadowsSummonEntity.Variant variant) {
        EntityModel entityModel;
        switch (variant) {
            // Both dog variants share one model instance. Their textures still come from each
            // variant's own texture field.
            case DIVINE_DOG_WHITE: 
            case DIVINE_DOG_BLACK: {
                entityModel = this.divineDog;
                break;
            }
            case GREAT_SERPENT: {
                entityModel = this.greatSerpent;
                break;
            }
            case MAX_ELEPHANT: {
                entityModel = this.maxElephant;
                break;
            }
            case RABBIT_ESCAPE: {
                entityModel = this.rabbitEscape;
                break;
            }
            case ROUND_DEER: {
                entityModel = this.roundDeer;
                break;
            }
            case PIERCING_OX: {
                entityModel = this.piercingOx;
                break;
            }
            // Any variant not listed returns null and is drawn through the GeckoLib path.
            default: {
                entityModel = null;
            }
        }
        return entityModel;
    }

    private void renderLegacy(TenShadowsSummonEntity entity, EntityModel model, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        pose.m_85836_();
        // 180 - yaw is applied first, then the -1, -1, 1 factors and the -1.501 shift. All of this
        // sits inside its own pair, so none of it reaches the rest of m_7392_.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f - yaw));
        pose.m_85841_(-1.0f, -1.0f, 1.0f);
        pose.m_85837_(0.0, -1.501, 0.0);
        // Each value is interpolated by partialTicks. headYaw is the second interpolated value
        // minus bodyYaw, so 30 against a body of 10 gives 20.
        float limbSwingAmount = entity.f_267362_.m_267711_(partialTicks);
        float limbSwing = entity.f_267362_.m_267590_(partialTicks);
        float bodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
        float headYaw = Mth.m_14189_(partialTicks, entity.f_20886_, entity.f_20885_) - bodyYaw;
        float headPitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        // The age argument is f_19797_ plus partialTicks, so the animation advances smoothly
        // between ticks.
        model.m_6973_(entity, limbSwing, limbSwingAmount, entity.f_19797_ + partialTicks, headYaw, headPitch);
        ResourceLocation texture = this.geoModel.getTextureResource(entity);
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(texture));
        // The overlay value comes from LivingEntityRenderer.m_115338_ with 0 as its second
        // argument, and all colour factors are 1.0.
        model.m_7695_(pose, consumer, packedLight, LivingEntityRenderer.m_115338_(entity, 0.0f), 1.0f, 1.0f, 1.0f, 1.0f);
        pose.m_85849_();
    }
}
