// Stand-in for net.minecraft.world.level.block.state.StateDefinition (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.block.state;

public class StateDefinition {
    public static class Builder { }
}
