// Stand-in for com.mojang.blaze3d.platform.InputConstants (host library; no real behaviour beyond what the mod calls).
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static class Type { }
}
