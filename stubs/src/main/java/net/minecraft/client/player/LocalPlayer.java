// Stand-in for net.minecraft.client.player.LocalPlayer (Minecraft 1.20.1): the client's own player with its input and connection.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer extends AbstractClientPlayer {
    /** connection */
    public final ClientPacketListener f_108617_;
    /** input */
    public Input f_108618_ = new Input();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, com.mojang.authlib.GameProfile profile) {
        super(level, profile);
        this.f_108617_ = connection;
    }
}
