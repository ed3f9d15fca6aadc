/*
 * Draws EntityKageBunshin.EC clones with the player model plus held-item and armour layers, and
 * gives each clone a skin based on whoever summoned it. The texture lookup first tries the
 * summoner's own client skin, then falls back to a default skin picked from an id.
 */
package com.sysalix.voidscythe.v6.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityKageBunshin;

public final class MenmaShadowCloneRenderer extends MobRenderer<EntityKageBunshin.EC, PlayerModel<EntityKageBunshin.EC>> {
    public MenmaShadowCloneRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
        this.m_115326_(new HumanoidArmorLayer<>(
                this,
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                context.m_266367_()));
    }

    @Override
    public ResourceLocation m_5478_(EntityKageBunshin.EC clone) {
        // The summoner's own skin is used only when the summoner is a client-side player.
        // Otherwise the default skin is picked from the stored summoner UUID, or from the clone's
        // own UUID when none is stored, so the choice stays the same from frame to frame.
        if (clone.getSummoner() instanceof AbstractClientPlayer player) {
            return player.m_108560_();
        }
        return DefaultPlayerSkin.m_118627_(clone.getSummonerUuid().orElse(clone.m_20148_()));
    }
}
