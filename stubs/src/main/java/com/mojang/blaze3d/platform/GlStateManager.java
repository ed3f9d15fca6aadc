// Stand-in for com.mojang.blaze3d.platform.GlStateManager (host library; no real behaviour beyond what the mod calls).
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static class DestFactor { }
    public static class LogicOp { }
    public static class SourceFactor { }
}
