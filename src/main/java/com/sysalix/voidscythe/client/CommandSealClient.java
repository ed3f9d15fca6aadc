/*
 * Opens the servant contract prompt for a given master.
 */
package com.sysalix.voidscythe.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;

public final class CommandSealClient {
    private CommandSealClient() {
    }

    public static void openContractPrompt(UUID masterId, String masterName) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The screen change is queued on the client's executor rather than run on the caller's
        // thread.
        minecraft.execute(() -> minecraft.m_91152_(new CommandSealContractScreen(masterId, masterName)));
    }
}
