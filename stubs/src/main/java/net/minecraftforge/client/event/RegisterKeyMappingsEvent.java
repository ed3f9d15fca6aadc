// Stand-in for net.minecraftforge.client.event.RegisterKeyMappingsEvent (Forge 47): key mappings (client only).
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping key) {
    }
}
