// Stand-in for net.minecraftforge.client.event.ModelEvent (Forge 47): model loading (client only).
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public abstract class ModelEvent extends Event {
    public static class RegisterAdditional extends ModelEvent {
        /**
         * Empty here; Forge loads the model.
         */
        public void register(ResourceLocation model) {
        }
    }
}
