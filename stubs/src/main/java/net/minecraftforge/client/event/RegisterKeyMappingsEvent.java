// Stand-in for net.minecraftforge.client.event.RegisterKeyMappingsEvent (Forge 47): key mappings (client only); a
// registered mapping is added to the options' key mappings, where the client's input reaches it.
package net.minecraftforge.client.event;

import java.util.Arrays;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping key) {
        KeyMapping[] keys = Arrays.copyOf(options.f_92056_, options.f_92056_.length + 1);
        keys[keys.length - 1] = key;
        options.f_92056_ = keys;
    }
}
