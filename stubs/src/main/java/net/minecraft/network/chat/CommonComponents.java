// Stand-in for net.minecraft.network.chat.CommonComponents (Minecraft 1.20.1): shared GUI texts.
package net.minecraft.network.chat;

public class CommonComponents {
    /** GUI_BACK */
    public static final Component f_130660_ = Component.m_237115_("gui.back");

    private CommonComponents() {
    }
}
