/*
 * Forge event handlers that connect player and world events to mission and dialogue progress. When
 * a player is cloned, mission and dialogue progress are both copied from the old ServerPlayer
 * object to the new one. On a death, the escort controller gets the first chance to take the
 * victim, and a kill is credited only when it declines. Main-hand interactions with living targets
 * that are not EntityNYDOCustomNpc are recorded as mission dialogue.
 */
package net.quavivel.mission;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.dialogue.NYDODialoguesService;
import net.quavivel.entity.EntityNYDOCustomNpc;

public final class NYDOMissionsHooks {
    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // Both sides must be ServerPlayer, so the copy only happens when the original and the
        // clone are server-side players.
        if (event.getOriginal() instanceof ServerPlayer original
                && event.getEntity() instanceof ServerPlayer clone) {
            NYDOMissionsService.copyProgress(original, clone);
            NYDODialoguesService.copyProgress(original, clone);
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) {
            return;
        }
        // A true result means the escort logic has taken this death, so no kill credit is recorded
        // for it.
        if (NYDOMissionEscortController.onDeath(victim)) {
            return;
        }
        if (event.getSource().m_7639_() instanceof ServerPlayer player) {
            NYDOMissionsService.recordKill(player, victim);
        }
    }

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // The event fires once for each hand, so keeping only MAIN_HAND stops one click from being
        // recorded twice.
        if (event.getLevel().m_5776_()
                || event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof LivingEntity target)) {
            return;
        }

        // Custom NPCs are left out of dialogue recording here.
        if (target instanceof EntityNYDOCustomNpc) {
            return;
        }

        NYDOMissionsService.recordDialogue(player, target);
    }
}
