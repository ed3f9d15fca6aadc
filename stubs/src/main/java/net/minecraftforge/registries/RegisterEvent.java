// Stand-in for net.minecraftforge.registries.RegisterEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.registries;

public class RegisterEvent {
}
