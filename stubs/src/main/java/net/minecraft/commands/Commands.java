// Stand-in for net.minecraft.commands.Commands (host library; no real behaviour beyond what the mod calls).
package net.minecraft.commands;

public class Commands {
}
