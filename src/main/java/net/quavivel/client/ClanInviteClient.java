/*
 * Opens a ClanInviteScreen for a received invite; it does nothing when there is no client player
 * or the invite is null.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.quavivel.client.gui.ClanInviteScreen;
import net.quavivel.network.ClanInviteMessage;

public final class ClanInviteClient {
    private ClanInviteClient() {
    }

    public static void open(ClanInviteMessage invite) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || invite == null) {
            return;
        }
        mc.m_91152_(new ClanInviteScreen(invite));
    }
}
