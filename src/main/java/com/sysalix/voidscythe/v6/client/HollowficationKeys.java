/*
 * Registers a keyboard mapping that defaults to the M key, and turns each press counted by it into
 * a HollowMaskToggleMessage sent to the server. The message carries the boolean returned by the
 * local player's m_6144_.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.network.HollowMaskToggleMessage;
import com.sysalix.voidscythe.v6.network.V6Network;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.lwjgl.glfw.GLFW;

public final class HollowficationKeys {
    public static final KeyMapping TOGGLE = new KeyMapping(
            "key.voidscythe.hollowfication", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M,
            "key.categories.voidscythe.hollowfication");

    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        // Presses are dropped while there is no local player or while the second client field
        // checked here is non-null.
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        // Looping until the mapping reports no more presses sends one message per queued press, so
        // two quick presses toggle twice.
        while (TOGGLE.m_90859_()) {
            V6Network.CHANNEL.sendToServer(new HollowMaskToggleMessage(mc.f_91074_.m_6144_()));
        }
    }

    private HollowficationKeys() {}
}
