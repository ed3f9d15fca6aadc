/*
 * Intercepts a player's right-click on a custom NPC while holding the cloner wand: the interaction
 * is cancelled, the NPC is copied onto the wand, and on a successful copy the cloner screen opens
 * at the NPC's block position.
 */
package net.quavivel.customnpc;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.entity.EntityNYDOCustomNpc;
import net.quavivel.item.ItemNYDOCustomNpcClonerWand;

@Mod.EventBusSubscriber(modid = "voidscythe")
public final class NYDOCustomNpcClonerHooks {
    /**
     * HIGHEST priority lets this run before other handlers of the same event, so the NPC's normal
     * interaction is cancelled before it can act.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        ItemStack wand = event.getItemStack();
        if (!(wand.m_41720_() instanceof ItemNYDOCustomNpcClonerWand) || !(event.getTarget() instanceof EntityNYDOCustomNpc npc)) return;

        // Cancelling happens on either side, while the copy and screen need a ServerPlayer; the
        // screen opens only if the copy passed its permission and range checks.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.CONSUME);
        if (event.getEntity() instanceof ServerPlayer player && NYDOCustomNpcClonerService.copy(player, wand, npc)) {
            NYDOCustomNpcClonerService.open(
                    player, wand, event.getHand(), npc.m_20183_(), player.m_146908_() + 180.0F);
        }
    }

    private NYDOCustomNpcClonerHooks() {
    }
}
