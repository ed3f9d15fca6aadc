// Stand-in for net.minecraftforge.client.ConfigScreenHandler (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client;

public class ConfigScreenHandler {
    public static class ConfigScreenFactory { }
}
