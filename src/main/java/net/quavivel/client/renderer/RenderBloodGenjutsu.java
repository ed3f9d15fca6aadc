/*
 * Draws a blood genjutsu entity by borrowing another renderer. When the summoner exists and is not
 * a Player, the summoner's own renderer draws the summoner using this entity's render arguments.
 * In every other case, the RenderClone built in the constructor draws the entity itself. The
 * texture always comes from that RenderClone.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.quavivel.entity.EntityBloodGenjutsu;

/**
 * 血系幻术渲染器。
 * 召唤者存在且不是玩家时直接借用其渲染器；否则回退到 RenderClone。
 */
public class RenderBloodGenjutsu extends EntityRenderer<EntityBloodGenjutsu.EC> {
    private final RenderClone<EntityBloodGenjutsu.EC> playerCloneRenderer;

    public RenderBloodGenjutsu(EntityRendererProvider.Context context) {
        super(context);
        this.playerCloneRenderer = new RenderClone<>(context);
    }

    @Override
    public void m_7392_(EntityBloodGenjutsu.EC entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        LivingEntity summoner = entity.getSummoner();
        if (summoner != null && !(summoner instanceof Player)) {
            // Looked up through Minecraft.m_91087_() for the summoner and cast so it accepts a
            // LivingEntity.
            EntityRenderer<? super LivingEntity> renderer =
                    (EntityRenderer<? super LivingEntity>) Minecraft.m_91087_().m_91290_().m_114382_(summoner);
            // If m_20145_ is true for the summoner, it is set to false only for this draw and
            // restored to true afterwards. The summoner's state is therefore unchanged once
            // rendering returns.
            boolean temporarilyVisible = summoner.m_20145_();
            if (temporarilyVisible) {
                summoner.m_6842_(false);
            }
            // The summoner is drawn with this entity's yaw, partial ticks, pose stack and light,
            // so it appears wherever this entity is being drawn.
            renderer.m_7392_(summoner, entityYaw, partialTicks, poseStack, buffer, packedLight);
            if (temporarilyVisible) {
                summoner.m_6842_(true);
            }
            return;
        }

        playerCloneRenderer.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityBloodGenjutsu.EC entity) {
        return playerCloneRenderer.m_5478_(entity);
    }
}
