// Stand-in for net.minecraft.commands.arguments.EntityAnchorArgument (host library; no real behaviour beyond what the mod calls).
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public static class Anchor { }
}
