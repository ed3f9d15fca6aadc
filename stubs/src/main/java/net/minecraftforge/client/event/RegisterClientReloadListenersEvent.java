// Stand-in for net.minecraftforge.client.event.RegisterClientReloadListenersEvent (Forge 47): client resource
// reload listeners (client only).
package net.minecraftforge.client.event;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    /**
     * Empty here; Forge adds the listener to resource reloads.
     */
    public void registerReloadListener(PreparableReloadListener reloadListener) {
    }
}
