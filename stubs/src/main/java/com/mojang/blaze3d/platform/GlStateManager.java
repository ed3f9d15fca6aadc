// Stand-in for com.mojang.blaze3d.platform.GlStateManager (Minecraft 1.20.1): GL state calls do nothing (no GL context).
package com.mojang.blaze3d.platform;

public class GlStateManager {
    /**
     * Does nothing; Minecraft passes these values to glTexParameteri.
     */
    public static void _texParameter(int target, int name, int value) {
    }

    public enum SourceFactor { ZERO, ONE, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, SRC_COLOR, ONE_MINUS_SRC_COLOR, DST_ALPHA, ONE_MINUS_DST_ALPHA, DST_COLOR, ONE_MINUS_DST_COLOR }

    public enum DestFactor { ZERO, ONE, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, SRC_COLOR, ONE_MINUS_SRC_COLOR, DST_ALPHA, ONE_MINUS_DST_ALPHA, DST_COLOR, ONE_MINUS_DST_COLOR }

    public enum LogicOp { COPY, INVERT, OR_REVERSE, XOR }
}
