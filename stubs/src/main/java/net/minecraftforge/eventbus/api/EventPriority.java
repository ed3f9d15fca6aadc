// Stand-in for net.minecraftforge.eventbus.api.EventPriority (Forge EventBus 6): listener order, highest first.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
