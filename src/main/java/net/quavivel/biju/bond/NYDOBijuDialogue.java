package net.quavivel.biju.bond;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.biju.NYDOBijuNames;
import net.quavivel.network.BijuDialogueMessage;
import net.quavivel.network.QuavivelNetwork;

/**
 * Shows a line spoken by the player's tailed beast on that player's screen.
 */
public final class NYDOBijuDialogue {
    /**
     * Static helper only; never instantiated.
     */
    private NYDOBijuDialogue() {
    }

    /**
     * Sends {@code lineKey}, spoken by the beast with {@code tails} tails, shown for
     * {@code durationTicks}; a higher {@code priority} replaces a lower line still showing.
     */
    public static void say(Player player, int tails, String lineKey, int durationTicks, int priority) {
        // A client-side player cannot be sent a packet, so calls from the client side show
        // nothing.
        if (player instanceof ServerPlayer serverPlayer) {
            // Sent only to this player; other players never see the line.
            QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new BijuDialogueMessage(NYDOBijuNames.translationKey(tails), lineKey, durationTicks, priority));
        }
    }
}
