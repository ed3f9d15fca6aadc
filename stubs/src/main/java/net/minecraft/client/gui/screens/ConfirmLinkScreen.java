// Stand-in for net.minecraft.client.gui.screens.ConfirmLinkScreen (Minecraft 1.20.1): asks whether to open a link and hands the answer to its callback.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends ConfirmScreen {
    private final String url;
    private final boolean trusted;

    public ConfirmLinkScreen(BooleanConsumer callback, String url, boolean trusted) {
        super(callback, Component.m_237115_(trusted ? "chat.link.confirmTrusted" : "chat.link.confirm"), Component.m_237113_(url));
        this.url = url;
        this.trusted = trusted;
    }
}
