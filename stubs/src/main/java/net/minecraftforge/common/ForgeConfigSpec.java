// Stand-in for net.minecraftforge.common.ForgeConfigSpec (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.common;

public class ForgeConfigSpec {
    public static class BooleanValue { }
    public static class Builder { }
    public static class ConfigValue { }
    public static class DoubleValue { }
    public static class IntValue { }
}
