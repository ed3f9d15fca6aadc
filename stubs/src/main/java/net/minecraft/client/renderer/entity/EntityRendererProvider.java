// Stand-in for net.minecraft.client.renderer.entity.EntityRendererProvider (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer.entity;

public class EntityRendererProvider {
    public static class Context { }
}
