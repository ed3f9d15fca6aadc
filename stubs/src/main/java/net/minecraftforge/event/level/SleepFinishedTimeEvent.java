// Stand-in for net.minecraftforge.event.level.SleepFinishedTimeEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.level;

public class SleepFinishedTimeEvent {
}
