// Stand-in for net.minecraftforge.fml.common.Mod (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.fml.common;

public @interface Mod {
    public class EventBusSubscriber { }
}
