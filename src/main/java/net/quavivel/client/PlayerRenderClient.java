package net.quavivel.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.PlayerRender;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class PlayerRenderClient {

    /**
     * Guards against re-entry: rendering the target player fires this event again, which must not
     * be redirected.
     */
    private static boolean renderingSkinClone;

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        // Lets the nested render of the clone target run unchanged.
        if (renderingSkinClone)
            return;

        Player eventPlayer = event.getEntity();
        // Hiding the mind-transfer user takes priority over skin cloning.
        if (MindTransferRenderClient.shouldHideMindTransferredUser(eventPlayer)) {
            event.setCanceled(true);
            return;
        }

        if (!(eventPlayer instanceof AbstractClientPlayer player))
            return;

        if (!PlayerRender.hasSkinCloneTarget(player))
            return;

        // A missing tag reads as 0, which normally resolves to no entity and clears the request
        // below.
        Entity target = player.m_9236_().m_6815_(player.getPersistentData().m_128451_("SkinCloningTargetId"));
        // Pointing at itself or at a non-player entity is treated as invalid, avoiding endless
        // self-redirection.
        if (!(target instanceof AbstractClientPlayer targetPlayer) || targetPlayer == player) {
            // The target is not a visible other player. Drop the orphaned render request.
            player.getPersistentData().m_128473_("SkinCloningTargetId");
            // Both keys are removed together, so no half-finished clone request is left behind.
            player.getPersistentData().m_128473_("SkinCloningRenderTargetLayers");
            return;
        }

        // Keep the original player geometry out of this frame and render the target player in its place.
        event.setCanceled(true);
        // Reset in finally, so an exception in rendering cannot leave every later player render
        // skipped.
        renderingSkinClone = true;
        try {
            PoseStack pose = event.getPoseStack();
            // The pose stack is already placed at the original player's spot, so the target is
            // drawn there with no extra offset, facing the original player's yaw.
            Minecraft.m_91087_().m_91290_().m_114384_(
                    targetPlayer,
                    0.0D,
                    0.0D,
                    0.0D,
                    player.m_146908_(),
                    event.getPartialTick(),
                    pose,
                    event.getMultiBufferSource(),
                    event.getPackedLight());
        } finally {
            renderingSkinClone = false;
        }
    }

    private PlayerRenderClient() {}
}
