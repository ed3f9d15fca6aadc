package com.sysalix.voidscythe.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** /resetcd, /resetCD and /prisonrealm_release typed on the console. */
class ModCommandsTest {
    private static final String RESET = "[Steve] Reset Void Scythe, Key to the Gate of Babylon, and Ea cooldowns for Steve.";

    @Test
    void resetCooldownsClearsTheTargetsWeaponAndAbilityCooldowns() {
        ServerPlayer steve = ServerLauncher.start().player();
        Item scythe = ModItems.VOID_SCYTHE.get();
        for (String command : List.of("/resetcd Steve", "/resetCD Steve")) {
            steve.m_36335_().m_41524_(scythe, 400);
            AbilityCooldowns.start(steve, scythe, "Void Rift", 400);
            assertTrue(ServerLauncher.runCommand(command).contains(RESET), command);
            assertFalse(steve.m_36335_().m_41519_(scythe), command);
            assertFalse(AbilityCooldowns.isOnCooldown(steve, scythe, "Void Rift"), command);
        }

        steve.m_36335_().m_41524_(scythe, 400);
        List<String> out = ServerLauncher.runCommand("/resetCD Nobody");
        assertEquals(List.of("[Steve] [failure] No player was found"), out);
        assertTrue(steve.m_36335_().m_41519_(scythe));
        steve.m_36335_().m_41527_(scythe);
    }

    @Test
    void prisonRealmReleaseReportsAPlayerWhoIsNotSealed() {
        assertEquals(List.of("[Steve] Steve is not sealed in the Prison Realm."),
                ServerLauncher.runCommand("/prisonrealm_release Steve"));
        assertEquals(List.of("[Steve] [failure] No player was found"),
                ServerLauncher.runCommand("/prisonrealm_release Nobody"));
    }
}
