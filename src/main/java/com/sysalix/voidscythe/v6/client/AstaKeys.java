/*
 * Registers a key mapping, bound to R by default, and at the end of each client tick loops while
 * TRANSFORM.m_90859_() returns true, sending one transform message to the server per loop when the
 * local player has the Asta item. The message flag is false when m_21205_ holds the item and true
 * when only m_21206_ does. If neither holds it, nothing is sent.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.item.AstaDemonSlayerItem;
import com.sysalix.voidscythe.v6.network.AstaTransformMessage;
import com.sysalix.voidscythe.v6.network.V6Network;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.lwjgl.glfw.GLFW;

public final class AstaKeys {

    private AstaKeys() {}

    // Defaults to the R key.
    public static final KeyMapping TRANSFORM = new KeyMapping(
            "key.voidscythe.asta_transform",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            "key.categories.voidscythe.weapons");

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        while (TRANSFORM.m_90859_()) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // When there is no local player, this returns and ends the loop for the tick.
            if (player == null) return;
            if (player.m_21205_().m_41720_() instanceof AstaDemonSlayerItem) {
                V6Network.CHANNEL.sendToServer(new AstaTransformMessage(false));
            } else if (player.m_21206_().m_41720_() instanceof AstaDemonSlayerItem) {
                V6Network.CHANNEL.sendToServer(new AstaTransformMessage(true));
            }
        }
    }
}
