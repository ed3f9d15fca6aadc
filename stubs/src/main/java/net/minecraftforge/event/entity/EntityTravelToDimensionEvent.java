// Stand-in for net.minecraftforge.event.entity.EntityTravelToDimensionEvent (Forge 47): cancelling stops the move.
package net.minecraftforge.event.entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class EntityTravelToDimensionEvent extends EntityEvent {

    /**
     * Ignores dimension; Forge returns it from getDimension.
     */
    public EntityTravelToDimensionEvent(Entity entity, ResourceKey<Level> dimension) {
        super(entity);
    }
}
