/*
 * Renders a summoned clone as a mob with a PlayerModel baked from ModelLayers.f_171162_, plus
 * item-in-hand and humanoid armor layers. Culling is widened so a clone is skipped entirely unless
 * it passes canBeDetectedBy for the local player. Drawing is wrapped in a blended, tinted shader
 * colour that is reset afterwards, and the skin comes from the summoner when that player is loaded
 * on the client. Otherwise a default skin keyed on a UUID is used.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.quavivel.entity.EntityLimboClone;

public class RenderLimboClone extends MobRenderer<EntityLimboClone.EC, PlayerModel<EntityLimboClone.EC>>
{

    public RenderLimboClone(EntityRendererProvider.Context context)
    {
        // The third argument, 0, is the mob renderer's shadow size, so no shadow is sized for the
        // clone.
        super(context, new LimboModel(context.m_174023_(ModelLayers.f_171162_)), 0.f);
        this.m_115326_(new ItemInHandLayer(this, context.m_234598_()));
        // Armor gets two humanoid models baked from separate layers, f_171164_ and f_171165_, in
        // that order, together with the context's m_266367_ result.
        this.m_115326_(new HumanoidArmorLayer(this, new HumanoidModel(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel(context.m_174023_(ModelLayers.f_171165_)), context.m_266367_()));
    }

    @Override
    public boolean m_5523_(EntityLimboClone.EC entity, Frustum frustum, double camX, double camY, double camZ)
    {
        Player player = Minecraft.m_91087_().f_91074_;
        // Both tests must pass. The detection check comes first, so a clone the local player
        // cannot detect is culled without the frustum test being run.
        return entity.canBeDetectedBy(player) && super.m_5523_(entity, frustum, camX, camY, camZ);
    }

    @Override
    public void m_7392_(EntityLimboClone.EC entity, float entityYaw, float delta, PoseStack matrixStackIn, MultiBufferSource bufferIn, int packedLightIn)
    {
        // Blend and tint hold only for the parent render: the shader colour becomes (0.75, 0.95,
        // 1.0) at alpha 0.34, then is reset to white and blending is disabled afterwards. Without
        // the reset, later draws would keep the tint.
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(0.75f, 0.95f, 1.f, 0.34f);
        super.m_7392_(entity, entityYaw, delta, matrixStackIn, bufferIn, packedLightIn);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.disableBlend();
    }

    @Override
    @Nullable
    protected RenderType m_7225_(EntityLimboClone.EC pLivingEntity, boolean pBodyVisible, boolean pTranslucent, boolean pGlowing)
    {
        // The visibility, translucency and glowing flags are all ignored; every clone uses
        // RenderType.m_110473_ on the skin chosen by m_5478_.
        ResourceLocation resourcelocation = this.m_5478_(pLivingEntity);
        return RenderType.m_110473_(resourcelocation);
    }


    @Override
    public ResourceLocation m_5478_(EntityLimboClone.EC entity)
    {
        // Choice in order: a loaded AbstractClientPlayer with the summoner's UUID gives that
        // player's own skin. A summoner UUID without such a player gives the default skin for that
        // UUID. No summoner UUID, or no client level, gives the default skin for the clone's own
        // UUID.
        Optional<UUID> uuid = entity.getSummonerUuid();
        if (uuid.isPresent() && Minecraft.m_91087_().f_91073_ != null) {
            Player player = Minecraft.m_91087_().f_91073_.m_46003_(uuid.get());
            if (player instanceof AbstractClientPlayer) {
                return ((AbstractClientPlayer) player).m_108560_();
            }
            return DefaultPlayerSkin.m_118627_(uuid.get());
        }
        return DefaultPlayerSkin.m_118627_(entity.m_20148_());
    }

    @Override
    protected void m_7546_(EntityLimboClone.EC entity, PoseStack pose, float partialTick)
    {
        // A fixed 0.9375 uniform scale on every frame; the partial tick is not used.
        pose.m_85841_(0.9375F, 0.9375F, 0.9375F);
    }

    private static class LimboModel extends PlayerModel<EntityLimboClone.EC>
    {
        private LimboModel(ModelPart root)
        {
            super(root, false);
        }
    }
}
