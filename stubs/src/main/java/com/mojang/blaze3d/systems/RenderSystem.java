// Stand-in for com.mojang.blaze3d.systems.RenderSystem (host library; no real behaviour beyond what the mod calls).
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
