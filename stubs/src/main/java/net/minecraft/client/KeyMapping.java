// Stand-in for net.minecraft.client.KeyMapping (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client;

public class KeyMapping {
}
