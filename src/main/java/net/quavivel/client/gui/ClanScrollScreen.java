/*
 * Acts only as a router: when set up, it replaces itself with ClanCreateScreen if
 * ClientClanCache.subClanOr("") returns an empty string, and with ClanStatsScreen otherwise. Its
 * own drawing is just m_280273_.
 */
package net.quavivel.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.quavivel.client.ClientClanCache;

public class ClanScrollScreen extends Screen {
    public ClanScrollScreen() {
        super(Component.m_237115_("gui.quavivel.clan_scroll.title"));
    }

    @Override
    protected void m_7856_() {
        Minecraft mc = Minecraft.m_91087_();
        if (ClientClanCache.subClanOr("").isEmpty()) mc.m_91152_(new ClanCreateScreen());
        else mc.m_91152_(new ClanStatsScreen());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
    }

    @Override
    public boolean m_7043_() { return false; }
}
