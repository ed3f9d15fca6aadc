// Stand-in for net.minecraft.commands.CommandSourceStack (host library; no real behaviour beyond what the mod calls).
package net.minecraft.commands;

public class CommandSourceStack {
}
