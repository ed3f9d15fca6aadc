// Stand-in for net.minecraft.client.renderer.entity.EntityRenderers (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer.entity;

public class EntityRenderers {
}
