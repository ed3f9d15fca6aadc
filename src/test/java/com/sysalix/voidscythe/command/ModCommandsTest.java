/*
 * Runs the mod's console commands against live players. The cooldown reset is tried under both
 * spellings after the Void Scythe is put on its item cooldown and its Void Rift ability cooldown.
 * The Prison Realm release is checked on a player sealed by another player using the item. The
 * release test adds both its players through login and logs them out in finally, so they do not
 * stay on the server.
 */
package com.sysalix.voidscythe.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.PrisonRealmSystem;
import com.sysalix.voidscythe.registry.ModItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** /resetcd, /resetCD and /prisonrealm_release typed on the console. */
class ModCommandsTest {
    /**
     * The expected reset line for both spellings, naming Steve as the target.
     */
    private static final String RESET = "[Steve] Reset Void Scythe, Key to the Gate of Babylon, and Ea cooldowns for Steve.";

    @Test
    void resetCooldownsClearsTheTargetsWeaponAndAbilityCooldowns() {
        ServerPlayer steve = ServerLauncher.start().player();
        Item scythe = ModItems.VOID_SCYTHE.get();
        for (String command : List.of("/resetcd Steve", "/resetCD Steve")) {
            // Both cooldowns are set anew on each pass, so the second spelling is tested against
            // fresh cooldowns rather than the first pass's reset.
            steve.m_36335_().m_41524_(scythe, 400);
            AbilityCooldowns.start(steve, scythe, "Void Rift", 400);
            // contains rather than equals, so extra lines the command prints do not fail the
            // check.
            assertTrue(ServerLauncher.runCommand(command).contains(RESET), command);
            assertFalse(steve.m_36335_().m_41519_(scythe), command);
            assertFalse(AbilityCooldowns.isOnCooldown(steve, scythe, "Void Rift"), command);
        }
    }

    @Test
    void prisonRealmReleaseBringsBackAPlayerSealedByThePrisonRealm() {
        ServerLauncher.Handle h = ServerLauncher.start();
        ServerPlayer prisoner = login(h, "Prisoner", 3000.5D, 0.0F);
        ServerPlayer jailer = login(h, "Jailer", 2997.5D, 0.0F); // 3 blocks away, facing the prisoner (+z)
        try {
            ItemStack realm = new ItemStack(ModItems.PRISON_REALM.get());
            jailer.m_21008_(InteractionHand.MAIN_HAND, realm);
            // The jailer uses the item directly. Sealing happens over later ticks, so the loop
            // ticks up to 200 times and stops as soon as the prisoner is sealed.
            realm.m_41720_().m_7203_(h.level(), jailer, InteractionHand.MAIN_HAND);
            for (int i = 0; i < 200 && !PrisonRealmSystem.isSealed(h.server(), prisoner.m_20148_()); i++) ServerLauncher.tick();
            // Being sealed means the prisoner now stands in the Prison Realm level.
            assertSame(h.server().m_129880_(PrisonRealmSystem.PRISON_REALM_LEVEL), prisoner.m_9236_());

            assertEquals(List.of("[Steve] Released Prisoner from the Prison Realm."),
                    ServerLauncher.runCommand("/prisonrealm_release Prisoner"));
            assertSame(h.level(), prisoner.m_9236_());
            // Release returns the prisoner to the start level at its old Z of 3000.5.
            assertEquals(3000.5D, prisoner.m_20189_(), 1e-9);
            assertFalse(PrisonRealmSystem.isSealed(h.server(), prisoner.m_20148_()));
            // A second release on the same player must print the not-sealed line instead of
            // releasing again.
            assertEquals(List.of("[Steve] Prisoner is not sealed in the Prison Realm."),
                    ServerLauncher.runCommand("/prisonrealm_release Prisoner"));
        } finally {
            // Undoes the login of both players even when an assertion fails.
            h.server().m_6846_().m_11286_(prisoner);
            h.server().m_6846_().m_11286_(jailer);
        }
    }

    /** A player of our own on the server, hovering at (3000.5, 100, z). */
    private static ServerPlayer login(ServerLauncher.Handle h, String name, double z, float yaw) {
        // The player is built directly and added to the server's player list; Z and yaw set its
        // place relative to the other player.
        ServerPlayer player = new ServerPlayer(h.server(), h.level(), new GameProfile(UUID.randomUUID(), name));
        player.m_7678_(3000.5D, 100.0D, z, yaw, 0.0F);
        player.m_20242_(true);
        h.server().m_6846_().addPlayer(player);
        return player;
    }
}
