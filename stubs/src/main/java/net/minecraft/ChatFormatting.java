// Stand-in for net.minecraft.ChatFormatting (host library; no real behaviour beyond what the mod calls).
package net.minecraft;

public class ChatFormatting {
}
