// Stand-in for net.minecraft.server.level.TicketType (Minecraft 1.20.1): a chunk ticket kind.
package net.minecraft.server.level;

public class TicketType<T> {
    public static final TicketType<Integer> f_9448_ = new TicketType<>("post_teleport");

    private final String name;

    public TicketType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
