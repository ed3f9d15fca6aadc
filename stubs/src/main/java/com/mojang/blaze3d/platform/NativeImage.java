// Stand-in for com.mojang.blaze3d.platform.NativeImage (host library; no real behaviour beyond what the mod calls).
package com.mojang.blaze3d.platform;

public class NativeImage {
}
