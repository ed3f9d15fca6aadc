// Stand-in for net.minecraftforge.event.RegisterCommandsEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event;

public class RegisterCommandsEvent {
}
