/*
 * Adds a second server player, Alex, and mirrors Alex on the client as a RemotePlayer registered
 * under Alex's entity id. It then puts a kunai in Alex's inventory slot 3 and makes 3 the selected
 * slot. After one server tick and one client tick, the remote copy must show slot 3 selected and
 * holding a kunai. The finally block stops the client before removing Alex from the server's
 * player list.
 */
package net.quavivel.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.init.ModItems;

import org.junit.jupiter.api.Test;

/** What another player carries on its body reaches the client that sees it. */
class ItemOnBodyTest {
    @Test
    void anotherPlayersCarriedKunaiAndSelectedSlotReachTheClient() {
        ServerLauncher.Handle h = ServerLauncher.start();
        ServerPlayer alex = new ServerPlayer(h.server(), h.level(), new GameProfile(UUID.randomUUID(), "Alex"));
        ClientLevel clientLevel = ServerLauncher.startClient().level();
        RemotePlayer seen = new RemotePlayer(clientLevel, alex.m_36316_());
        try {
            h.server().m_6846_().addPlayer(alex);
            // The remote copy is registered under Alex's own entity id, so updates the server
            // sends for that id reach `seen`.
            clientLevel.m_104630_(alex.m_19879_(), seen);
            // The same number, 3, is used for the inventory index and for the selected slot, so
            // both assertions check one slot.
            alex.m_150109_().m_6836_(3, new ItemStack(ModItems.KUNAI.get()));
            alex.m_150109_().f_35977_ = 3;
            ServerLauncher.tick();
            ServerLauncher.clientTick();
            assertEquals(3, seen.m_150109_().f_35977_);
            assertTrue(seen.m_150109_().m_8020_(3).m_150930_(ModItems.KUNAI.get()));
        } finally {
            ServerLauncher.stopClient();
            h.server().m_6846_().m_11286_(alex);
        }
    }
}
