// Stand-in for net.minecraft.network.chat.CommonComponents (host library; no real behaviour beyond what the mod calls).
package net.minecraft.network.chat;

public class CommonComponents {
}
