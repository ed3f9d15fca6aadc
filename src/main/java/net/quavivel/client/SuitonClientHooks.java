/*
 * Hides two client visuals for the WATER_STILL block from ModBlocks: the overlay drawn on screen
 * when the view is inside that block, and the block outline drawn when looking at it.
 */
package net.quavivel.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderBlockScreenEffectEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.init.ModBlocks;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class SuitonClientHooks {

    @SubscribeEvent
    public static void onRenderBlockScreenEffect(RenderBlockScreenEffectEvent event) {
        // Only the BLOCK and WATER overlay types are cancelled; other overlay types on this block
        // still draw.
        if (event.getBlockState().m_60734_() == ModBlocks.WATER_STILL.get()
                && (event.getOverlayType() == RenderBlockScreenEffectEvent.OverlayType.BLOCK
                || event.getOverlayType() == RenderBlockScreenEffectEvent.OverlayType.WATER)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderBlockHighlight(RenderHighlightEvent.Block event) {
        // Gets the block from the camera entity's level at the targeted position, and cancels the
        // outline when that block is WATER_STILL.
        if (event.getTarget().m_82425_() != null
                && event.getCamera().m_90592_().m_9236_()
                .m_8055_(event.getTarget().m_82425_()).m_60734_() == ModBlocks.WATER_STILL.get()) {
            event.setCanceled(true);
        }
    }

    private SuitonClientHooks() {
    }
}
