/*
 * Checks Los Lobos on a separate player the test creates, placed far from the shared one. One tick
 * with the pistol held forms the pair and swaps in the outfit helmet. Breaking the pair must
 * return the earlier helmet exactly once. Dying while paired must keep the player's own pistol and
 * drop only the copy. Each test removes its player from the server's player list in finally.
 */
package com.sysalix.voidscythe.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.v6.registry.V6Items;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** Los Lobos: the server tick pairs a held pistol with a copy in the other hand and dresses the player in the outfit. */
class LosLobosItemTest {
    @Test
    void theHelmetWornBeforeThePairComesBackOnceWhenThePairBreaks() {
        ServerLauncher.Handle h = ServerLauncher.start();
        ServerPlayer gunner = login(h);
        try {
            // The straw hat is worn before the pair forms, so it is what the outfit must later
            // hand back.
            gunner.m_8061_(EquipmentSlot.HEAD, new ItemStack(V6Items.STRAW_HAT.get()));
            gunner.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.LOS_LOBOS.get()));
            // One tick is enough for the pair to form and the outfit helmet to replace the hat.
            ServerLauncher.tick();
            assertTrue(gunner.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.LOS_LOBOS_OUTFIT_HELMET.get()));
            // Moves the selected hotbar slot to slot 1, which is empty, so the pistol is no longer
            // in the main hand.
            gunner.m_150109_().f_35977_ = 1; // scrolls to an empty hotbar slot: the pair breaks
            ServerLauncher.tick();
            assertTrue(gunner.m_6844_(EquipmentSlot.HEAD).m_150930_(V6Items.STRAW_HAT.get()));
            // Counts straw hats across two inventory lists. A count of exactly 1, with the hat
            // also on the head, shows it came back without being duplicated.
            long hats = List.of(gunner.m_150109_().f_35974_, gunner.m_150109_().f_35975_).stream().flatMap(List::stream)
                    .filter(stack -> stack.m_150930_(V6Items.STRAW_HAT.get())).count();
            assertEquals(1, hats);
        } finally {
            h.server().m_6846_().m_11286_(gunner);
        }
    }

    @Test
    void thePlayersOwnPistolIsNotDeletedWhenHeDiesWithThePair() {
        ServerLauncher.Handle h = ServerLauncher.start();
        ServerPlayer gunner = login(h);
        try {
            ItemStack pistol = new ItemStack(ModItems.LOS_LOBOS.get());
            gunner.m_21008_(InteractionHand.MAIN_HAND, pistol);
            ServerLauncher.tick();
            // The off hand now holds a pistol copy, which confirms the pair formed before death.
            assertTrue(gunner.m_21206_().m_150930_(ModItems.LOS_LOBOS.get()), "the pair did not form");
            gunner.m_6074_();
            // assertSame requires the very same pistol instance, not just a pistol of the same
            // item.
            assertSame(pistol, gunner.m_21205_());
            assertTrue(gunner.m_21206_().m_41619_(), "the generated copy outlived the pair");
        } finally {
            h.server().m_6846_().m_11286_(gunner);
        }
    }

    /** A player of our own on the server. */
    private static ServerPlayer login(ServerLauncher.Handle h) {
        // A random UUID keeps this player distinct from Steve and from players made by other
        // tests.
        ServerPlayer player = new ServerPlayer(h.server(), h.level(), new GameProfile(UUID.randomUUID(), "Gunner"));
        // Placed at 3000.5, 100, 3000.5, far from the shared player's surroundings.
        player.m_7678_(3000.5D, 100.0D, 3000.5D, 0.0F, 0.0F);
        player.m_20242_(true);
        // Only a player added to the list is ticked by the server, and removing it in finally
        // undoes this step.
        h.server().m_6846_().addPlayer(player);
        return player;
    }
}
