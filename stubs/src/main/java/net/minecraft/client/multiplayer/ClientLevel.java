// Stand-in for net.minecraft.client.multiplayer.ClientLevel (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
