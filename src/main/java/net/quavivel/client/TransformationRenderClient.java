/*
 * Cancels the pre-render event for every player the transformation jutsu's disguise check reports
 * as mob-disguised, so the player model is not drawn for them. It subscribes on the client event
 * bus and needs no call order or shared state.
 */
package net.quavivel.client;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.entity.EntityTransformationJutsu;

/** Skips rendering a player's own model while they are disguised as a mob. */
@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class TransformationRenderClient {
    private TransformationRenderClient() {
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        if (EntityTransformationJutsu.EC.isMobDisguised(player)) {
            event.setCanceled(true);
        }
    }
}
