/*
 * Client-side handlers that incoming packets call. Two of them build NPC screens from server data,
 * and the rest pass server replies to whichever screen is current. Each reply handler checks the
 * type of f_91080_ first, so a reply that arrives after the player has left that screen is
 * dropped.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.quavivel.client.gui.NYDOCustomNpcClonerScreen;
import net.quavivel.client.gui.NYDOCustomNpcEditorScreen;
import net.quavivel.client.gui.NYDOFactionEditorScreen;
import net.quavivel.client.gui.NYDOFactionLibraryScreen;
import net.quavivel.customnpc.NYDOCustomNpcConfig;

public final class NYDOCustomNpcClientPackets {
    private NYDOCustomNpcClientPackets() {
    }

    public static void openCloner(
            BlockPos position,
            float yaw,
            int hand,
            CompoundTag snapshot
    ) {
        Minecraft.m_91087_().m_91152_(new NYDOCustomNpcClonerScreen(
                position,
                yaw,
                hand,
                snapshot
        ));
    }

    /**
     * The raw tag goes through NYDOCustomNpcConfig.load before the editor is built, so the screen
     * gets a config object rather than the tag.
     */
    public static void openEditor(int entityId, BlockPos spawnPosition, CompoundTag tag) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91152_(new NYDOCustomNpcEditorScreen(
                entityId,
                spawnPosition,
                NYDOCustomNpcConfig.load(tag)
        ));
    }

    public static void receiveFactionLibrary(CompoundTag payload) {
        // A null payload becomes an empty tag, so acceptSnapshot still runs and leaves no custom
        // factions rather than keeping the previous list.
        CompoundTag factionPayload = payload == null ? new CompoundTag() : payload;
        NYDOFactionClientData.acceptSnapshot(factionPayload);

        Minecraft minecraft = Minecraft.m_91087_();
        // The mutation fields are read only when HasMutationResult is set, and the chat message is
        // shown only when a player exists and the key is not blank.
        if (payload != null && payload.m_128471_("HasMutationResult")) {
            boolean success = payload.m_128471_("MutationSuccess");
            String messageKey = payload.m_128461_("MutationMessage");
            if (minecraft.f_91074_ != null && !messageKey.isBlank()) {
                minecraft.f_91074_.m_5661_(Component.m_237115_(messageKey), false);
            }
            // An open faction editor takes the result and the method returns here, so the library
            // refresh below does not run in that case.
            if (minecraft.f_91080_ instanceof NYDOFactionEditorScreen screen) {
                screen.handleMutationResult(success);
                return;
            }
        }

        if (minecraft.f_91080_ instanceof NYDOFactionLibraryScreen screen) {
            screen.refreshFromServer();
        }
    }

    /**
     * Save, delete and action results are passed to the NPC editor screen only when it is current;
     * otherwise they are discarded.
     */
    public static void receiveSaveResult(boolean success, int savedEntityId, String message) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof NYDOCustomNpcEditorScreen screen) {
            screen.handleSaveResult(success, savedEntityId, message);
        }
    }

    public static void receiveDeleteResult(boolean success, String message) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof NYDOCustomNpcEditorScreen screen) {
            screen.handleDeleteResult(success, message);
        }
    }

    public static void receiveActionResult(boolean success, String message) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof NYDOCustomNpcEditorScreen screen) {
            screen.handleActionResult(success, message);
        }
    }
}
