// Stand-in for net.minecraft.commands.arguments.EntityArgument (host library; no real behaviour beyond what the mod calls).
package net.minecraft.commands.arguments;

public class EntityArgument {
}
