package com.solrilor.symbiote.client.bloom;

import com.solrilor.symbiote.client.SymbioteClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Shrinks the local player's head and hat while the symbiote bloom is in
 * progress, then resets the scale after the render.
 *
 * <p>Tuning: {@link BloomRenderLayer#HEAD_CORE}.
 */
@Mod.EventBusSubscriber(modid = "symbiote", value = Dist.CLIENT)
public final class BloomHeadHandler {
    // Set when Pre changed the scale, so Post knows to reset it.
    private static boolean applied = false;

    @SubscribeEvent
    public static void onRenderPre(RenderPlayerEvent.Pre event) {
        // Local player only.
        if (event.getEntity() != Minecraft.m_91087_().f_91074_) return;
        if (Minecraft.m_91087_().f_91073_ == null) return;

        // In preview mode the shrink is applied fully regardless of the
        // bloom state.
        float progress;
        if (BloomRenderLayer.preview) {
            progress = 1f;
        } else {
            progress = SymbioteClientState.getBloomProgress(
                    Minecraft.m_91087_().f_91073_.m_46467_(),
                    event.getPartialTick());
        }
        // Near-zero progress leaves the model untouched and applied unset, so Post does nothing.
        if (progress <= 0.01f) return;

        // 1.0 -> HEAD_CORE as progress goes 0 -> 1.
        float scale = 1.0f - (1.0f - BloomRenderLayer.HEAD_CORE) * progress;
        PlayerModel<?> model = (PlayerModel<?>) event.getRenderer().m_7200_();
        setScale(model, scale);
        // A single static flag, which holds because only the local player's render sets it.
        applied = true;
    }

    @SubscribeEvent
    public static void onRenderPost(RenderPlayerEvent.Post event) {
        // Other players share the same model, so the reset must run right after the local player's
        // render.
        if (!applied) return;
        // Reset to identity.
        setScale((PlayerModel<?>) event.getRenderer().m_7200_(), 1.0f);
        applied = false;
    }

    /**
     * Head and hat get the same scale on all three axes so the hat stays fitted to the head.
     */
    private static void setScale(PlayerModel<?> model, float scale) {
        // Head and hat.
        model.f_102808_.f_233553_ = scale;
        model.f_102808_.f_233554_ = scale;
        model.f_102808_.f_233555_ = scale;
        model.f_102809_.f_233553_ = scale;
        model.f_102809_.f_233554_ = scale;
        model.f_102809_.f_233555_ = scale;
    }

    private BloomHeadHandler() {}
}
