// Stand-in for net.minecraft.client.gui.screens.DisconnectedScreen (Minecraft 1.20.1): the screen shown when the connection ends.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        super(title);
    }
}
