// Stand-in for net.minecraft.client.multiplayer.MultiPlayerGameMode (Minecraft 1.20.1): the client side of attack/use; with no server connection here nothing is sent.
package net.minecraft.client.multiplayer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    /** attack */
    public void m_105223_(Player player, Entity target) {
    }

    /** useItem */
    public InteractionResult m_233721_(Player player, InteractionHand hand) {
        // Always PASS; Minecraft uses the item.
        return InteractionResult.PASS;
    }
}
