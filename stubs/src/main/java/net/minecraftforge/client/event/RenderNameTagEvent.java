// Stand-in for net.minecraftforge.client.event.RenderNameTagEvent (Forge 47): name tag rendering (client only).
package net.minecraftforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

@Event.HasResult
public class RenderNameTagEvent extends Event {
    private final Entity entity;

    /**
     * content is dropped, while Forge keeps it for getContent().
     */
    public RenderNameTagEvent(Entity entity, Component content) {
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }
}
