// Stand-in for net.minecraft.world.level.GameRules (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level;

public class GameRules {
    public static class BooleanValue { }
    public static class Category { }
    public static class IntegerValue { }
    public static class Key { }
}
