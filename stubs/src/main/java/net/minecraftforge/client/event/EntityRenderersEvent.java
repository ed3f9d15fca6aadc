// Stand-in for net.minecraftforge.client.event.EntityRenderersEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class EntityRenderersEvent {
    public static class AddLayers { }
    public static class RegisterLayerDefinitions { }
    public static class RegisterRenderers { }
}
