// Stand-in for net.minecraft.network.chat.Component (host library; no real behaviour beyond what the mod calls).
package net.minecraft.network.chat;

public class Component {
}
