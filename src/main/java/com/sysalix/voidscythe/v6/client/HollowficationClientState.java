package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.system.HollowficationSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * Client copy of the Hollowfication state sent by HollowMaskSyncMessage.
 */
public final class HollowficationClientState {
    private HollowficationClientState() {}

    /**
     * Writes the synced state onto the entity's persistent data under the server's tag keys, so
     * HollowficationSystem.getMask, isActive and isVastoActive read the same values on the client
     * (the mask and Vasto layers use them). A mask of -1 removes the mask tag; unknown entities
     * are skipped.
     */
    public static void apply(int entityId, int mask, boolean active, boolean vasto) {
        Minecraft minecraft = Minecraft.m_91087_();
        // There is no client world yet, so there is nothing to write to.
        if (minecraft.f_91073_ == null) return;
        // The entity may not be loaded on this client, and then the message is dropped.
        Entity entity = minecraft.f_91073_.m_6815_(entityId);
        if (entity == null) return;
        CompoundTag data = entity.getPersistentData();
        if (mask >= 0) data.m_128405_(HollowficationSystem.MASK_TAG, mask);
        else data.m_128473_(HollowficationSystem.MASK_TAG);
        // Both flags are written every time, so a false clears an earlier true.
        data.m_128379_(HollowficationSystem.ACTIVE_TAG, active);
        data.m_128379_(HollowficationSystem.VASTO_ACTIVE_TAG, vasto);
    }
}
