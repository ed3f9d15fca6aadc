// Stand-in for net.minecraft.server.level.TicketType (host library; no real behaviour beyond what the mod calls).
package net.minecraft.server.level;

public class TicketType {
}
