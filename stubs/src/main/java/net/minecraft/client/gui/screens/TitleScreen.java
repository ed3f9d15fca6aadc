// Stand-in for net.minecraft.client.gui.screens.TitleScreen (Minecraft 1.20.1): the vanilla main menu (the mod swaps it for its own).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.m_237115_("narrator.screen.title"));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6913_() {
        return false;
    }
}
