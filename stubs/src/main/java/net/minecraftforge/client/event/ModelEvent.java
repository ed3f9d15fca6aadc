// Stand-in for net.minecraftforge.client.event.ModelEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class ModelEvent {
    public static class RegisterAdditional { }
}
