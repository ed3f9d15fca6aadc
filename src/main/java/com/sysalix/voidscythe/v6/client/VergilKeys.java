/*
 * Turns presses of a key binding into transform requests sent to the server. Once per client tick,
 * it handles queued presses, but only when the local player holds an SDT weapon or already has SDT
 * active. The server receives an empty message and decides what to do with it.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.network.V6Network;
import com.sysalix.voidscythe.v6.network.VergilTransformMessage;
import com.sysalix.voidscythe.v6.system.VergilSdtSystem;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class VergilKeys {
    private VergilKeys() {}

    /**
     * By default the binding is on the V key, listed under the mod's weapons category.
     */
    public static final KeyMapping TRANSFORM = new KeyMapping(
        "key.voidscythe.sin_devil_trigger", InputConstants.Type.KEYSYM,
        InputConstants.KEY_V, "key.categories.voidscythe.weapons");

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Input is read only in the END phase, and only while Minecraft.m_91087_().f_91080_ is
        // null.
        if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91080_ != null) return;
        // One message can be sent for each time m_90859_() returns true in this tick, so repeated
        // presses are not merged.
        while (TRANSFORM.m_90859_()) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player != null && (VergilSdtSystem.isSdtWeapon(player.m_21205_())
                || VergilSdtSystem.isActive(player))) {
                V6Network.CHANNEL.sendToServer(new VergilTransformMessage());
            }
        }
    }
}
