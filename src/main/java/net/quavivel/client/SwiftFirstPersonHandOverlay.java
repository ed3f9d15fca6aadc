/*
 * Subscribes to first-person hand rendering on the client, but neither cancels nor changes any
 * RenderHandEvent.
 */
package net.quavivel.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class SwiftFirstPersonHandOverlay {
    private SwiftFirstPersonHandOverlay() {
    }

    /**
     * 何もしない（手の描画には介入しない）。
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
    }
}
